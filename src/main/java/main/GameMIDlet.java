/*
 * Entry point of the MIDlet. startApp either builds a configuration table once and passes it to a
 * VservManager, or, when VservManager.startMainApp is set, runs startMainApp. The first
 * startMainApp creates the GameCanvas, reads the application properties into static fields and
 * shows the canvas; later calls only forward showNotify to it. pauseApp and destroyApp forward to
 * hideNotify and handleAppState(3). constructorMainApp must run before startMainApp, because the
 * property reads go through the static instance it sets.
 */
package main;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameCanvas;

public class GameMIDlet
    extends MIDlet {
  /**
   * Null until the first startMainApp; once it is non-null, later starts resume the existing
   * canvas instead of rebuilding it.
   */
  private BaseCanvas gameCanvas;
  public static GameMIDlet instance = null;
  public static boolean cheatEnabled = false;
  public static boolean skipIntro = false;
  public static boolean adsEnabled = false;
  public static boolean trialMode = false;
  public static boolean upsellActive;
  public static String upsellUrl;
  boolean upsellEnabled;
  int wapType;
  public static String leaderBoardEnable;
  public static String leaderBoardUrl;
  public static String clientLogoEnable;
  public static String appName;
  public static String appVersion;
  public static String isApac;
  static Hashtable configHashTable;
  static MIDlet vservMidlet;
  static boolean isStartInstanceRunning;

  public void startMainApp() {
    if (gameCanvas == null) {
      gameCanvas = new GameCanvas(this);
      leaderBoardEnable = instance.getAppProperty(
          "LeaderBoardEnable");
      leaderBoardUrl = instance.getAppProperty("LeaderBoardURL");
      String midnUrl = instance.getAppProperty("MidnUrl");
      if (leaderBoardEnable == null) {
        leaderBoardEnable = "";
      }
      if (leaderBoardUrl == null) {
        leaderBoardUrl = "";
      }
      // Without a MidnUrl property both leaderboard values are blanked, even when their own
      // properties are set.
      if (midnUrl == null) {
        leaderBoardEnable = "";
        leaderBoardUrl = "";
      }
      appVersion = getAppProperty("MIDlet-Version");
      appName = instance.getAppProperty("MIDlet-Name");
      clientLogoEnable = instance.getAppProperty("ClientLogoEnable");
      isApac = instance.getAppProperty("bIsApac");
      String s = null;
      // The Glu- prefixed property wins and the plain name is only a fallback. A value that is not
      // an integer after trimming makes parseInt throw NumberFormatException.
      s = instance.getAppProperty("Glu-Wap-Type");

      if (s == null) {
        s = instance.getAppProperty("Wap-Type");

      }
      if (s != null) {
        wapType = Integer.parseInt(s.trim());
      }
      else {
        wapType = 0;
      }
      String s1 = null;
      s1 = instance.getAppProperty("Glu-Upsell-Enabled");
      if (s1 == null) {
        s1 = instance.getAppProperty("Upsell-Enabled");
      }
      if (s1 != null && s1.equalsIgnoreCase("true")) {
        upsellEnabled = true;
      }
      s1 = upsellUrl = null;
      upsellUrl = instance.getAppProperty("Glu-Upsell-URL");
      if (upsellUrl == null) {
        upsellUrl = instance.getAppProperty("Upsell-URL");
      }
      // upsellActive becomes true only with wapType 2, upsell enabled and a URL of two or more
      // characters. A one-character URL that meets the other two conditions leaves the previous
      // value in place.
      if ( ( (wapType != 2) || !upsellEnabled || upsellUrl == null)) {
        upsellActive = false;
      }
      else if (upsellUrl.length() > 1) {
        upsellActive = true;
      }
      String cheatProperty = instance.getAppProperty("CheatEnable");
      // Unlike the upsell check, this comparison is case-sensitive, so "True" leaves cheatEnabled
      // false.
      if (cheatProperty != null && cheatProperty.equals("true")) {
        cheatEnabled = true;
      }
      else {
        cheatEnabled = false;
      }
      skipIntro = false;
      Display.getDisplay(this).setCurrent(gameCanvas);

    }
    else {
      gameCanvas.showNotify();
    }
  }

  public void destroyApp(boolean unconditional) {
    if (gameCanvas != null) {
      gameCanvas.handleAppState(3);
    }
  }

  public void pauseMainApp() {
    gameCanvas.hideNotify();
  }

  public static GameMIDlet getInstance() {
    return instance;
  }

  public void pauseApp() {
    // Until VservManager.startMainApp is set, a pause reaches no canvas.
    if (!VservManager.startMainApp) {
      return;
    }
    else {
      pauseMainApp();
    }
  }

  public void constructorMainApp() {
    upsellEnabled = false;
    wapType = 0;
    instance = this;
  }

  protected void startApp() {
    if (VservManager.startMainApp) {
      startMainApp();
    }
    else {
      // The flag is never cleared here, so repeated startApp calls made before the manager flag
      // flips build the table and call showAtStart only once.
      if (isStartInstanceRunning) {
        return;
      }
      else {
        isStartInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");
        new VservManager(this, configHashTable).showAtStart();
      }
    }
  }

}
