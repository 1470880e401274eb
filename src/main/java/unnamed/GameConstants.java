package unnamed;

public class GameConstants {

  public static int originX = 0;
  public static int cellSize = 12;
  public static int cellPadding = 6;
  public static int boardWidth = 220;
  public static int boardHeight = 200;
  public static short playerStartY = 57;
  public static short playerStartX = 54;
  public static int lives = 2;
  public static int maxLevel = 3;
  public static int speedBase = 55;
  public static short enemyMinY = 84;
  public static short enemyMaxY = 102;
  public static short bulletLeft = 81;
  public static short bulletRight = 81;
  public static short bulletBottom = 85;
  public static int comboStep = 5;
  public static int comboLimit = 9;
  public static short shotDelay = 11;
  public static short scoreOffset = 0;
  public static short powerupY = 123;
  public static short powerupX = 110;
  public static short hitboxX = 0;
  public static short hitboxY = -13;
  public static short recoil = 0;
  public static short spriteGap = 10;
  public static short labelOffset = 13;
  public static short labelWidth = 10;
  public static short fadeSpeed = 5;
  public static short fadeLimit = 100;
  public static short waveStep = 10;
  public static short waveLimit = 20;
  public static short pauseFrames = 5;
  public static int scaledHeight = (GameCore.screenHeight >> 2) +
      GameCore.screenHeight / (GameCore.screenHeight / 10);
  public static int displayLimit = 458;

}
