/*
 * Reads resources from packed files on the classpath. The bits of an id above the low 10 choose a
 * page, and the low 10 choose an entry within it. Each accessor calls ensurePage before masking
 * the id. ensurePage loads a page's header (a size table, a flag table and, for pages, the whole
 * data blob) whenever the requested page differs from the static currentPage. With the blob in
 * memory, an entry's bytes start at the sum of the sizes before it; otherwise getBytes reads a
 * separate part file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePack {
  /**
   * -1 means nothing is loaded and 0 means a header was read directly. Being static, it is shared
   * by every instance, while sizes, flags and blob belong to each instance.
   */
  protected static int currentPage = -1;
  protected int[] sizes;
  protected byte[] blob;
  protected byte[] flags;
  protected boolean loadBlob;
  protected boolean inMemory;

  private static StringBuffer pathBuffer = new StringBuffer(8);

  public ResourcePack() {
  }

  public Image getImage(int id, byte[] key) {
    ensurePage(id);
    id &= 0x3ff;
    byte[] data = getData(id);
    int offset = getOffset(id);
    ResourceLoader.xorBytes(data, offset, key);
    Image img = ResourceLoader.createImage(data, offset, this.sizes[id]);
    ResourceLoader.xorBytes(data, offset, key);
    return img;
  }

  public byte[] getBytes(int id) {
    ensurePage(id);
    id &= 0x3ff;
    int size = this.sizes[id];
    ResourceLoader.freeMemory();

    byte[] data = new byte[size];

    if (inMemory) {
      int offset = getOffset(id);
      System.arraycopy(blob, offset, data, 0, data.length);
    }
    else {
      readFile(id, data);
    }
    return data;
  }

  protected void readFile(int id, byte[] dest) {
    DataInputStream in = openResource(pathFor(currentPage, id));
    try {
      in.readFully(dest, 0, dest.length);
    }
    catch (Exception e) {
      // A missing file leaves in null. readFully's NullPointerException is then rethrown here as a
      // RuntimeException, and the failed close in finally is swallowed.
      throw new RuntimeException(e.toString());
    }
    finally {
      try {
        in.close();
      }
      catch (Exception ex) {}
    }
  }

  public DataInputStream getStream(int id) {
    ensurePage(id);
    id &= 0x3ff;
    byte[] data = getData(id);
    int offset = getOffset(id);
    return ResourceLoader.newStream(data, offset, this.sizes[id]);
  }

  public int getOffset(int idx) {
    ensurePage(idx);
    idx &= 0x3ff;
    int offset = 0;
    if (inMemory) {
      // The offset is the sum of all earlier sizes: with sizes 10, 20 and 5, entry 2 starts at 30.
      // Without an in-memory blob it is 0, which matches the standalone copy that getData returns.
      while (--idx >= 0) {
        offset += sizes[idx];
      }
    }
    return offset;
  }

  public byte getFlag(int id) {
    ensurePage(id);
    return flags[id & 0x3ff];
  }

  public int getSize(int id) {
    ensurePage(id);
    return sizes[id & 0x3ff];
  }

  public byte[] getData(int id) {
    ensurePage(id);
    return inMemory ? blob : getBytes(id);
  }

  // The bits above the low 10 of an id select the resource page to load.
  public void ensurePage(int idx) {
    int page = idx >> 10;
    // Ids below 1024 never load anything and use whatever page is current.
    if (page == 0) {
      return;
    }
    if (page == currentPage) {
      return;
    }
    reset();
    if (page > 0) {
      try {
        ResourceLoader.freeMemory();

        DataInputStream in = openPage(page);
        if (in != null) {
          readHeader(in);
          in.close();
        }
        ResourceLoader.freeMemory();
        ResourceLoader.freeMemory();
      }
      catch (Exception ex) {}
      // Set even when loading failed, because exceptions are swallowed, so the same page is not
      // tried again.
      currentPage = page;
    }
  }

  void onReset() {
  }

  public boolean readHeader(DataInputStream in) {
    reset();
    currentPage = 0;
    try {
      // Shift binds looser than addition, so the low bit of the first byte picks big-endian sizes
      // of 2 bytes (bit clear) or 4 bytes (bit set).
      int indexSize = 1 + (in.read() & 1) << 1;
      // readChar yields an unsigned 16-bit count, so a page holds at most 65535 entries.
      char count = in.readChar();

      byte[] indexData = new byte[indexSize * count];
      in.readFully(indexData);

      this.sizes = new int[count];
      int totalDataSize = 0;

      int idx = 0;
      for (int i = 0; i < count; ++i) {
        for (int shift = indexSize - 1; shift >= 0; --shift) {
          sizes[i] |= (indexData[idx++] & 0xff) << (shift << 3);
        }
        totalDataSize += sizes[i];
      }
      flags = new byte[count];
      in.readFully(flags);

      if (loadBlob) {
        int blobSize = in.readInt();
        blob = new byte[blobSize];
        in.readFully(blob);
      }
      return true;
    }
    catch (Exception ex) {
      reset();
      return false;
    }
  }

  public void reset() {
    this.sizes = null;
    this.flags = null;
    blob = null;
    currentPage = -1;
    onReset();
    ResourceLoader.freeMemory();
  }

  public DataInputStream openResource(String path) {
    InputStream is = getClass().getResourceAsStream(path);
    DataInputStream result = (is != null)
        ? new DataInputStream(is)
        : null;
    return result;
  }

  public DataInputStream openPage(int page) {
    // Opening a page always switches the pack to in-memory mode, so later reads slice the blob
    // instead of opening part files.
    loadBlob = inMemory = true;
    return openResource(pathFor(page, -1));
  }

  protected String pathFor(int page, int partIdx) {
    return buildPath(page, partIdx, null);
  }

  protected String buildPath(int page, int partIdx, String ext) {
    // The static buffer is reused, so only the returned String stays valid. The path is '/RP',
    // then the page as appendNumber writes it, then an optional 'part' plus index, then '.' and
    // the extension ('rp' by default).
    pathBuffer.setLength(0);
    pathBuffer.append('/');
    pathBuffer.append("RP");
    BaseCanvas.appendNumber(pathBuffer, page);
    if (partIdx != -1) {
      pathBuffer.append("part");
      BaseCanvas.appendNumber(pathBuffer, partIdx);
    }
    pathBuffer.append('.');
    if (ext == null) {
      ext = "rp";
    }
    pathBuffer.append(ext);

    return pathBuffer.toString();
  }
}
