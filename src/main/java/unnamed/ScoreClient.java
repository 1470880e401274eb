/*
 * Talks to a leaderboard web service over HTTP. fetchMidn reads an identifier from the URL in the
 * MIDN_URL application property into the static midn, and submitScore and fetchScoreBoard send
 * that identifier with the gameid property to GameMIDlet.leaderBoardUrl. fetchMidn should run
 * first; otherwise the literal text null is sent as midn. Each request keeps its connection and
 * stream in shared fields and releases them through close in a finally block, so an instance
 * should run one request at a time. Results reach callers through the static statusMessage, and
 * fetchScoreBoard also fills scoreRows from the reply.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

public class ScoreClient {
   GameCore game;
   String action = null;
   public String[] scoreNames = null;
   public String[] scoreValues = null;
   /**
    * Static, so the last request made by any instance sets the text that callers read after a call
    * returns; a failure to open a connection in submitScore leaves the previous text unchanged.
    */
   public static String statusMessage = "";
   InputStream inputStream = null;
   HttpConnection connection = null;
   String trace;
   String result = null;
   public RecordEntry[] scoreRows;
   public int entryCount;
   public static String midn;
   public static String serviceNumber = "910000000000";
   public int attempts = 0;
   public HttpConnection pendingConnection = null;
   public static boolean enabled = true;

   /**
    * When GameCore.screenHeight exceeds 290 the board has 10 rows, otherwise 5. The count goes
    * into the static HighScoreScreen.recordCount, which fetchScoreBoard later uses to cap how many
    * rows it fills.
    */
   public ScoreClient(GameCore game) {
      this.game = game;
      if(GameCore.screenHeight > 290) {
         HighScoreScreen.recordCount = 10;
      } else {
         HighScoreScreen.recordCount = 5;
      }

      this.scoreRows = new RecordEntry[HighScoreScreen.recordCount];

      // Every slot gets an entry here because fetchScoreBoard only writes fields of scoreRows[i]
      // and never creates entries.
      for(byte i = 0; i < HighScoreScreen.recordCount; ++i) {
         this.scoreRows[i] = new RecordEntry();
      }

   }

   public void submitScore(String name, String score) {
      this.action = "SubmitScore";
      String baseUrl = new String();
      String gameId = GameMIDlet.instance.getAppProperty("gameid");
      baseUrl = GameMIDlet.leaderBoardUrl;
      // The name passes through encode, so "Al B" is sent as "Al%20B"; the score string is
      // appended exactly as given.
      String url = baseUrl + "?ac=" + this.action + "&midn=" + midn + "&gameid=" + gameId + "&name=" + encode(name) + "&score=" + score;

      try {
         // The scheme is added only when the configured URL lacks one, because Connector.open
         // needs a full URL.
         if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
         }

         // Mode 3 is Connector.READ_WRITE.
         this.connection = (HttpConnection)Connector.open(url, 3);
      } catch (Exception e) {
         this.trace = e.getMessage();
         System.out.println(e);
         e.printStackTrace();
         return;
      }

      try {
         if(this.connection.getResponseCode() == 200) {
            this.inputStream = this.connection.openInputStream();
            byte[] buffer = new byte[128];
            int total;
            int read;

            // Reads at most 128 bytes and loops because read may return fewer bytes than asked
            // for. A negative count means end of stream and breaks out before it is added to
            // total.
            for(total = 0; total < 128; total += read) {
               read = this.inputStream.read(buffer, total, 128 - total);
               if(read < 0) {
                  break;
               }
            }

            this.inputStream.close();
            String response = new String(buffer, 0, total);
            // Any occurrence of NO in the reply counts as not placed; any other reply, including
            // an empty one, counts as placed.
            if(response.indexOf("NO") != -1) {
               statusMessage = "You are not among the top 10 Scoreres.";
            } else {
               statusMessage = "You are among the top 10 Scoreres.";
            }
         } else {
            this.trace = "Response Not ok";
            statusMessage = "Connection failed, Please try again later.";
         }

         this.connection.close();
      } catch (IOException e) {
         statusMessage = "Connection failed. Please try again later.";
         return;
      } finally {
         this.close();
      }

   }

   public void fetchMidn() {
      // A missing property yields null, and the startsWith call then throws inside the try, so the
      // result is "Connection Error." rather than a crash.
      String url = GameMIDlet.instance.getAppProperty("MIDN_URL");

      try {
         if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
         }

         this.connection = (HttpConnection)Connector.open(url, 3);
         this.trace = "conn created";
      } catch (Exception e) {
         statusMessage = "Connection Error.";
         return;
      }

      try {
         this.connection.getResponseCode();
         this.inputStream = this.connection.openInputStream();
         int count = 0;
         byte[] buffer = new byte[128];
         byte value = (byte)this.inputStream.read();
         buffer[0] = value;

         while(value != -1) {
            buffer[count] = value;
            ++count;
            value = (byte)this.inputStream.read();
            this.trace = this.trace + value;
         }

         this.inputStream.close();
         String response = new String(buffer, 0, count);
         if(response.equals("") || response.length() <= 0) {
            midn = "";
            return;
         }

         // When the reply has no space, indexOf returns -1, so the substring starts at 0 and the
         // whole trimmed reply is kept; a reply of "ID 12345" yields "12345".
         midn = response;
         // the value follows the first space of the response
         midn = response.substring(response.indexOf(32) + 1, response.length()).trim();
      } catch (IOException e) {
         statusMessage = "Connection Error.";
      } catch (Exception e) {
         statusMessage = "Connection Error.";
      } finally {
         this.close();
      }

   }

   public void fetchScoreBoard() {
      this.action = "ScoreBoard";
      String baseUrl = new String();
      this.trace = "getting midn n gameid";
      GameMIDlet.instance.getAppProperty("MidnUrl");
      String gameId = GameMIDlet.instance.getAppProperty("gameid");
      this.trace = "midn n gameid set";
      baseUrl = GameMIDlet.leaderBoardUrl;
      // midn and gameId are appended without encoding.
      String url = baseUrl + "?ac=" + this.action + "&midn=" + midn + "&gameid=" + gameId;

      try {
         if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
         }

         this.connection = (HttpConnection)Connector.open(url, 3);
         this.trace = "conn created";
      } catch (Exception e) {
         statusMessage = "Connection Error.";
         return;
      }

      try {
         this.connection.getResponseCode();
         this.inputStream = this.connection.openInputStream();
         int count = 0;
         byte[] buffer = new byte[256];
         byte value = (byte)this.inputStream.read();
         buffer[0] = value;

         // The buffer doubles when it is full, so longer replies are kept whole; the 257th byte
         // triggers a copy into 512 bytes.
         while(value != -1) {
            if(count == buffer.length) {
               byte[] grown = new byte[count * 2];
               System.arraycopy(buffer, 0, grown, 0, count);
               buffer = grown;
            }
            buffer[count] = value;
            ++count;
            value = (byte)this.inputStream.read();
            this.trace = this.trace + value;
         }

         this.inputStream.close();
         String response = new String(buffer, 0, count);
         statusMessage = "";

         try {
            // parseScores returns YES or NO, and the finally block copies that value into result
            // for the row copying below.
            statusMessage = this.parseScores(response);
         } catch (Exception e) {
            statusMessage = "Connection Error.";
         } finally {
            this.result = statusMessage;
         }
      } catch (IOException e) {
         statusMessage = "Connection Error.";
      } catch (Exception e) {
         statusMessage = "Connection Error.";
      } finally {
         this.close();
      }

      // An empty reply makes parseScores leave scoreNames null, which leaves scoreRows holding
      // their earlier values.
      if(this.scoreNames == null) {
         return;
      }

      if(this.result.equals("YES")) {
         int rows = this.scoreNames.length;
         // scoreNames has 10 slots but scoreRows has only recordCount, so a 5-row board takes only
         // the first 5 entries.
         if(rows >= HighScoreScreen.recordCount) {
            rows = HighScoreScreen.recordCount;
         }

         for(int i = 0; i < rows; ++i) {
            String entry = this.scoreNames[i];
            // Unused slots are null, so the first null ends the copy and the rows after it keep
            // their earlier values.
            if(entry == null) {
               return;
            }

            // each entry has the form "name,score"
            this.scoreRows[i].name = entry.substring(0, entry.indexOf(",")).trim();
            // For "Ann,120" the name is "Ann", and the text after offset 4 is parsed to 120
            // points.
            this.scoreRows[i].points = Integer.parseInt(entry.substring(this.scoreRows[i].name.length() + 1, entry.length()).trim());
         }
      }

   }

   // Closes the stream and the connection of a request, also when reading it failed.
   void close() {
      try {
         if(this.inputStream != null) {
            this.inputStream.close();
            this.inputStream = null;
         }
      } catch (IOException e) {
         this.trace = e.getMessage();
      }

      try {
         if(this.connection != null) {
            this.connection.close();
            this.connection = null;
         }
      } catch (IOException e) {
         ;
      }

   }

   // Percent-encodes all but letters and digits, so that a name stays one query value.
   static String encode(String text) {
      StringBuffer out = new StringBuffer();
      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9') {
            out.append(c);
         } else {
            // OR-ing in 0x100 forces two hex digits: a space (0x20) becomes "120", which is cut to
            // "20" and written as "%20". Only the low 8 bits of each char are kept.
            out.append('%').append(Integer.toHexString(0x100 | c & 0xFF).substring(1).toUpperCase());
         }
      }
      return out.toString();
   }

   // Splits the '#'-separated entries of the response into scoreNames.
   public String parseScores(String response) {
      String status = "NO";
      this.result = null;
      this.scoreNames = null;
      String text = response;
      // Text before the first '#' is skipped, and a reply with no '#' starts at 0. For
      // "x#Ann,120#Bob,90#" the entries are "Ann,120" and "Bob,90", entryCount is 2, and any text
      // after the last '#' is not taken as an entry.
      int start = response.indexOf("#") + 1;
      int length = response.length();
      this.entryCount = 0;
      int index = 0;
      if(length > 0) {
         try {
            // Room for 10 entries, the largest board size the constructor chooses.
            this.scoreNames = new String[10];

            for(index = 0; index < length && text.indexOf('#', start) != -1; ++index) {
               int end = text.indexOf('#', start);
               this.scoreNames[index] = text.substring(start, end).trim();
               text = text + this.scoreNames[index];
               start = end + 1;
               ++this.entryCount;
            }

            // YES is returned for any non-empty reply, even one with no complete entry.
            status = "YES";
            return status;
         } catch (Exception e) {
            this.scoreNames[index] = text.substring(start).trim();
            status = "YES";
         }
      }

      return status;
   }
}
