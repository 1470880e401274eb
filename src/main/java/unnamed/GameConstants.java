package unnamed;

public class GameConstants {

  public static int carouselOffsetX = 0;
  public static int nitroGaugeInsetX = 12;
  public static int nitroGaugeInsetY = 6;
  public static int boardWidth = 220;
  public static int boardHeight = 200;
  public static short opponentBoxWidth = 57;
  public static short opponentBoxHeight = 54;
  public static int lives = 2;
  public static int maxLevel = 3;
  public static int speedBase = 55;
  public static short carWidth0 = 84;
  public static short carWidth1 = 102;
  public static short carWidth2 = 81;
  public static short carWidth3 = 81;
  public static short carWidth4 = 85;
  public static int panelIconInset = 5;
  public static int panelIconGap = 9;
  public static short plateGap = 11;
  public static short carouselOffsetY = 0;
  public static short powerupY = 123;
  public static short powerupX = 110;
  public static short carImageOffsetX = 0;
  public static short carImageOffsetY = -13;
  public static short recoil = 0;
  public static short spriteGap = 10;
  public static short labelOffset = 13;
  public static short titlePadX = 10;
  public static short titlePadY = 5;
  public static short statBarLength = 100;
  public static short vsPlateGap = 10;
  public static short resultRowHeight = 20;
  public static short resultColumnGap = 5;
  /**
   * Computed once when the class loads, so GameCore.screenHeight must be set before; below 10 the
   * inner division is 0 and throws ArithmeticException. A height of 320 gives 80 + 320 / 32 = 90.
   */
  public static int infoBoxHeight = (GameCore.screenHeight >> 2) +
      GameCore.screenHeight / (GameCore.screenHeight / 10);
  public static int blockedNameCount = 458;

}
