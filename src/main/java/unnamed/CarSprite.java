/*
 * Models the player's car in a race. It holds layout tables and gear speeds for each car type,
 * turns the steering value into one of five turn frames, and draws the body, flame and skid images
 * from image arrays kept in the Race object. Most of the state it acts on lives in that Race
 * object: the car reads world.leanLeft, world.progress and the track row tables, and writes
 * world.speed, world.curveOffset and world.carBodies. setCarType points the layout fields at one
 * type's tables, and setGearSpeeds, reached from the constructor through init, resets gear and
 * speed. update picks the turn frame and bounds, updateRevs and the shift methods move world.speed
 * within the current gear's limit, checkObstacles and checkTrackLimits react to opponents and
 * track edges, and draw places the body. checkObstacles measures against bodyX and bodyY, which
 * only draw assigns, so it sees the position from the last draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's car: gears, speed, collisions with opponents and the track edges, and drawing.
 */
class CarSprite extends Sprite {

  /**
   * Turn frame values set in the constructor; update stores turnNone and turnSlight in
   * driveDirection but writes the literals 2, -1 and -2 for the other frames.
   */
  final byte turnNone;
  final byte turnSlight;
  final byte turnSharp;

  /** height of the current car frame plus 20
  */
  short carHeight = 40;
  /** width of the current car frame
  */
  short carWidth = 70;

  /** x position of the car
  */
  short carX;
  /** x position where the car body frame is drawn
  */
  short bodyX;
  /** y position of the car
  */
  short carY;
  /** y position where the car body frame is drawn
  */
  short bodyY;
  /**
   * Shared race state that this car reads track data from and writes the player's speed, lateral
   * offset and body images into; it is assigned in the constructor before init, which needs it.
   */
  Race world;

  /** turn frame of the car, from -2 to 2; negative frames are drawn mirrored
  */
  short driveDirection = 0;

  /**
   * wheelBaseY and trailY are set to 49 and 155 by setGearSpeeds, alongside carY.
   */
  short wheelBaseY;
  short trailY;
  /**
   * Alternates between 1 and 2 on each update call while world.speed is positive, and drops to 0
   * when the car stands still.
   */
  short smokeState = 1;

  final short maxLateralX = 150;

  final byte frameCount = 6;

  /** 1 when the car is close to the left edge, 2 when close to the right edge, else 0
  */
  short edgeZone;
  /**
   * Recomputed by updateCollisionZone as six times the track scale at row 150; a third of it is
   * the distance that counts as close to an edge.
   */
  short edgeMargin = 0;

  /**
   * Set to 1 for every car type by setGearSpeeds.
   */
  short drawLayer = 1;

  /**
   * Smoke image positions relative to the body, indexed by the absolute turn frame 0 to 2; the
   * first pair places image n and the second pair places image n + 3 in drawSkidMarks. setCarType
   * points these at three-entry tables for each type.
   */
  byte[] exhaustOffsetX;
  byte[] exhaustOffsetY;
  byte[] exhaustOffsetX2;
  byte[] exhaustOffsetY2;

  /**
   * Source rectangles inside a flame image. The row is the absolute turn frame 0 to 2 and the
   * column is animFrame 0 or 1, so each turn frame has two animation cells; for example, frame 1,
   * cell 1 is the 12 by 15 region at (10, 0).
   */
  byte[][] frameXOffsets = {
    { 0, 7}, { 0, 10}, { 0, 17}
  };
  byte[][] frameYOffsets = {
    { 0, 0}, { 1, 0}, { 1, 0}
  };
  byte[][] frameWidths = {
    { 7, 7}, { 10, 12}, { 17, 18}
  };
  byte[][] frameHeights = {
    { 13, 20}, { 11, 15}, { 13, 15}
  };

  /**
   * Flame anchor offsets, with the row indexed by GameCore.selectedCar and the column by the
   * absolute turn frame; x is added to carX and y is measured upward from the bottom of the body
   * image.
   */
  byte[][] flameOffsetX = {
    { 32, 37, 27}, { 20, 22, 5}, { 30, 35, 23}, { 30, 35, 23}, { 10, 12, 8}
  };

  byte[][] flameOffsetY = {
    { 9, 9, 9}, { 4, 5, 6}, { 9, 9, 9}, { 9, 9, 9}, { 8, 10, 13}
  };

  /**
   * Second flame offsets, read only by the car type 1 and 4 branches of drawFlames; row 0 holds a
   * single entry, so it covers turn frame 0 only.
   */
  byte[][] flameOffsetX2 = {
    { 16}, { 61, 68, 43}, { 61, 68, 43}, { 61, 68, 43}, { 55, 57, 45}
  };

  byte[][] flameOffsetY2 = {
    { 16}, { 4, 5, 6}, { 4, 5, 6}, { 4, 5, 6}, { 8, 10, 13}
  };

  byte[] gearSpriteIndex;
  byte[] rearSpriteIndex;

  /**
   * Current gear, kept by shiftUp and shiftDown between 0 and gearCount - 1, and used as the index
   * into gearSpeeds and gearShiftDelay.
   */
  byte gearIndex;
  /**
   * Five gears keep gearIndex at most 4 through shiftUp, so the sixth entry of gearSpeeds, which
   * no method here assigns, stays 0.
   */
  byte gearCount = 5;
  /** top speed of each gear
  */
  byte[] gearSpeeds = new byte[6];

  byte[] gearAccel = {6,5,4,3,2,1};
  /**
   * Base delay that updateRevs uses for gears 2 and up; every entry is 1.
   */
  byte[] gearShiftDelay = {1,1,1,1,1,1};
  /**
   * Holds "gear up", "gear down", "skid" or the empty string; update rewrites it to "skid" or
   * empty on every call, and draw compares it with "skid" to decide whether to draw skid images.
   */
  String statusText = "";

  short[] stepX = { 0,71,142,215,297,0,103,222,0,71,142,213,284,355 };
  short[] stepY = { 0,0,0,0,0,50,50,52,103,103,103,103,103,103 };
  short[] stepZ = { 0,12,24,38,47,59,76,93,111,122,135,150,170,188,200,212 };
  short[] stepW = { 12,12,14,9,12,17,17,18,11,13,15,20,18,12,12,20 };
  byte[]  carTypeA;
  byte[]  carTypeB;
  byte[]  carTypeC;

  byte[]  carTypeD;
  byte[]  carTypeE;
  byte[]  carTypeF;

  byte[]  carTypeG;
  byte[]  carTypeH;
  byte[]  carTypeI;

  byte[]  carTypeJ;
  byte[]  carTypeK;
  byte[]  carTypeL;

  /** x and y offsets of the car body from the car position, by turn frame
  */
  byte[]  bodyOffsetX;
  byte[]  bodyOffsetY;

  byte[] wheelSpriteA = { 0,0,1,2,3,4,5,5,0,0,0,0,6,7 };
  byte[] wheelSpriteB = { 0,0,8,9,10,11,12,12,0,0,0,0,6,7 };
  byte[] spriteTimingA = { 31,30,31,40,52,60,80,79,31,31,31,31,31,31 };
  byte[] spriteTimingB = { 23,23,23,23,22,22,20,24,25,27,30,22,20,18 };

  byte[] spriteOffsetsA;
  byte[] spriteOffsetsB;
  byte[] spriteOffsetsC;
  /**
   * Counts updateRevs calls spent below the gear limit in gears 2 and up; it is reset when the
   * speed steps up or the gear drops.
   */
  byte shiftTimer;

  /**
   * Defaults replaced by GameCore's screen size in the constructor; drawBody and drawSkidMarks
   * mirror x positions against screenWidth.
   */
  short screenWidth = 176;
  short screenHeight = 208;
  /**
   * Static because the constructor passes an entry to super(...), where instance fields cannot yet
   * be read; both arrays are indexed by GameCore.selectedCar, so that value must be 0 to 4.
   */
  static short[] carFrameWidths = { 84,102,81,81,85 };
  static short[] carFrameHeights = { 51,47,56,56,56 };
  /**
   * Indexed by tireIndex, which setGearSpeeds copies from world.tireLevel, so that level must stay
   * in 0 to 4 to fit these five-entry arrays.
   */
  byte[] skidSpeedThresholds = { 30,30,30,30,30 };
  byte[] skidLeanThresholds = { 1,1,1,1,1 };
  byte tireIndex = 4;

  /**
   * Horizontal shift for each car (row, GameCore.selectedCar) and absolute turn frame (column),
   * multiplied by the frame when drawing; for example, car 1 at turn frame 2 shifts the body 10 *
   * 2 = 20 pixels left.
   */
  short [] [] spriteShiftTable = {{ 0,3,5 },{ 0,8,10 },{ 0,5,6 },{ 0,5,6 },{ 0,3,5 }};

  /**
   * Set when checkObstacles finds side contact on that side. It is cleared when the next opponent
   * checked in range has no such contact, or when no opponent is in range.
   */
  boolean skidLeft = false;
  boolean skidRight = false;
  /**
   * Index into world.horses of the last opponent that hit a side of the car.
   */
  byte sideHitIndex = 0;
  /**
   * Screen x of the track edges, compared with carX and carWidth in updateCollisionZone.
   */
  short leftEdgeX = 0;
  short rightEdgeX = 0;
  /**
   * Screen position of the spark image that draw shows; checkObstacles and checkTrackLimits set it
   * beside the part of the car that was hit.
   */
  short effectX = 0;
  short effectY = 0;
  /**
   * Index 0 to 2 into world.hitSparkImages, advanced by checkTrackLimits.
   */
  short effectFrame = 0;
  short edgeDistance = 0;
  /**
   * Either flag makes draw show the spark image at effectX and effectY.
   */
  boolean hitEdge = false;
  boolean hitObstacle = false;

  /**
   * Set by setGearSpeeds to 44 plus twice world.engineLevel.
   */
  short baseSpeed = 0;

  /**
   * Race result 1 to 4 read by awardPrize; resetState sets it to 1.
   */
  byte finishPlace = 4;

  boolean engineOn = true;

  byte steerLevel = 1;

  /** -2 or 2 depending on the slope of the track, else 0
   */
  byte slopeLevel = 0;

  /**
   * Selects the layout tables, gear speeds and flame branches; values 0 to 4 are handled, and any
   * other value leaves the previous tables in place.
   */
  byte carType = 0;

  boolean stalled = false;

  /** vertical shake of the car body while boosting
   */
  int wobbleTimer = 0;

  /**
   * Flame animation cell, toggled between 0 and 1 on every drawFlames call and used as the column
   * of the frame tables.
   */
  int animFrame = 0;

  /**
   * Passes the frame size of GameCore.selectedCar to Sprite and fixes the three turn constants,
   * which as finals must be set here. world is stored before init because init calls
   * setGearSpeeds, which reads and writes world fields. carType is still 0 at this point, so init
   * applies the type 0 gear speeds.
   */
  public CarSprite(Race world) {
    super(carFrameWidths[GameCore.selectedCar], carFrameHeights[GameCore.selectedCar]);
    turnNone = 0;
    turnSlight = 1;
    turnSharp = 2;

    this.world = world;
    screenWidth = GameCore.screenWidth;
    screenHeight = GameCore.screenHeight;

    init();

  }

  /**
   * Prepares the car for a new race: place 1, no skid or hit flags, and straight steering.
   * Clearing world.leanLeft makes the next update choose turn frame 0.
   */
  public void resetState() {
    finishPlace = 1;
    skidLeft = false;
    skidRight = false;
    driveDirection = 0;
    world.leanLeft = 0;
    hitEdge = false;
    hitObstacle = false;
  }

  /** loads the frame offset tables, gear speeds and images of the given car type
   */
  public void setCarType(byte carType) {
    // Each branch builds fresh tables for one car type, points the fields at them, and centres
    // carX using that type's width (a 176-pixel screen and an 80-pixel car give 48). It also sets
    // five gear speeds that differ from those setGearSpeeds writes, so whichever of the two runs
    // last decides the limits; type 0 top gear is 30 here but 36 there.
    this.carType = carType;
    if (carType == 0) {
      byte[] carWheelXPos = {
          100,100,3,3,3,8,9,9,100,100,100,100,100,100
      };
      byte[] carSpriteX = {
          100,100,-2,-1,-1,0,-2,0,100,100,100,100,100,100
      };
      byte[] carWheelYPos = {
          100,100,13,16,13,17,18,17,100,100,100,100,100,100
      };
      byte[] carSpriteY = {
          0,1,4,6,6,7,11,11,0,0,0,0,0,0
      };
      byte[] cacheCarX = {
          1,2,0,8,14,22,37,36,1,1,1,1,1,1
      };
      byte[] cacheCarY = {
          32,33,33,34,34,34,33,35,33,34,35,31,30,29
      };
      byte[] cacheCarNum = {
          0,2,5,6,7,6,11,11,0,0,0,0,0,0
      };
      byte[] carStartXPos = {
          58,55,54,61,69,77,86,83,58,58,58,58,58,58
      };
      byte[] carStartYPos = {
          32,33,33,33,32,31,29,35,33,34,35,31,30,29
      };
      byte[] carCacheY = {
          0,0,1,-2,-2,-4,-5,-8,0,0,0,0,0,0
      };
      byte[] carEndXPos = {
          41,41,41,21,21,23,22,27,41,41,41,41,41,41
      };
      byte[] bodyOffsetsX = {
          0,1,1,-3,-9,-16,-20,-20,0,0,0,0,0,0
      };
      byte[] bodyOffsetsY = {
          0,0,0,0,0,0,0,-6,-1,-2,-3,1,2,3
      };
      byte[] gearIndexCount = {
          0,0,0,1,2,3,4,4,0,0,0,0,0,0
      };
      byte[] spriteOffsetx = {
          0,1,2,2,3,4,5,5
      };
      byte[] spriteOffsety = {
          5,5,13,13
      };
      byte[] wheelXOffset = {
          17,17,18,18
      };
      byte[] exhaustStartX = {
          13,10,2
      };
      byte[] exhaustStartY = {
          29,25,23
      };
      byte[] exhaustEndX = {
          65,51,39
      };
      byte[] exhaustEndY = {
          29,30,32
      };
      byte[] spriteStart = {
          0,0,0,0,2,2,4,6,0,0,0,0,0,0
      };
      byte[] rearSpriteStart = {
          0,0,0,1,3,3,5,5,0,0,0,0,0,0
      };
      exhaustOffsetX = exhaustStartX;
      exhaustOffsetY = exhaustStartY;
      exhaustOffsetX2 = exhaustEndX;
      exhaustOffsetY2 = exhaustEndY;
      gearSpriteIndex = spriteStart;
      rearSpriteIndex = rearSpriteStart;
      spriteOffsetsA = spriteOffsetx;
      spriteOffsetsB = spriteOffsety;
      spriteOffsetsC = wheelXOffset;
      carTypeA = carWheelXPos;
      carTypeB = carSpriteX;
      carTypeC = carWheelYPos;
      carTypeD = carSpriteY;
      carTypeE = cacheCarX;
      carTypeF = cacheCarY;
      carTypeG = cacheCarNum;
      carTypeH = carStartXPos;
      carTypeI = carStartYPos;
      carTypeK = carCacheY;
      carTypeL = carEndXPos;
      bodyOffsetX = bodyOffsetsX;
      bodyOffsetY = bodyOffsetsY;
      carTypeJ = gearIndexCount;
      gearCount =  5;
      carX = (short) ((GameCore.screenWidth - GameConstants.carWidth0) / 2);
      gearSpeeds[0] = 4;
      gearSpeeds[1] = 11;
      gearSpeeds[2] = 20;
      gearSpeeds[3] = 28;
      gearSpeeds[4] = 30;

    }
    else if (carType == 1) {
      // Types 1 to 4 share most layout tables and differ in exhaust offsets, centring width and
      // gear speeds; type 1 also differs in the second body x offset.
      byte[] carWheelXPos = {
          100,100,100,3,3,8,9,9,100,100,100,100,100,100
      };
      byte[] carSpriteX = {
          100,100,100,0,0,2,4,3,100,100,100,100,100,100
      };
      byte[] carWheelYPos = {
          100,100,100,19,19,20,20,18,100,100,100,100,100,100
      };
      byte[] carSpriteY = {
          0,1,1,6,7,7,11,11,0,0,0,0,0,0
      };
      byte[] cacheCarX = {
          4,3,5,9,16,27,47,45,4,4,4,1,1,1
      };
      byte[] cacheCarY = {
          32,33,33,34,34,33,33,31,33,34,35,31,30,29
      };
      byte[] cacheCarNum = {
          0,2,6,6,6,6,11,11,0,0,0,0,0,0
      };
      byte[] carStartXPos = {
          61,58,59,64,73,85,102,101,61,61,61,58,58,58
      };
      byte[] carStartYPos = {
          32,33,33,33,32,32,30,32,33,34,35,31,30,29
      };
      byte[] carCacheY = {
          0,1,1,1,-1,-2,-2,-1,-1,0,0,1,0,1
      };
      byte[] carEndXPos = {
          48,48,48,35,23,22,23,26,48,49,49,48,47,45
      };
      byte[] bodyOffsetsX = {
          0,0,0,-4,-12,-19,-34,-33,0,0,0,0,0,0
      };
      byte[] bodyOffsetsY = {
          0,0,0,0,0,0,0,-2,-1,-2,-3,1,2,3
      };
      byte[] gearIndexCount = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] spriteOffsetx = {
          6,7,7,8,9,9
      };
      byte[] spriteOffsety = {
          13,18,18
      };
      byte[] wheelXOffset = {
          25,25,24
      };
      byte[] exhaustStartX = {
          25,14,3
      };
      byte[] exhaustStartY = {
          22,21,17
      };
      byte[] exhaustEndX = {
          72,67,42
      };
      byte[] exhaustEndY = {
          22,22,24
      };
      byte[] spriteStart = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] rearSpriteStart = {
          6,7,8,9,10,11,12,13,0,0,0,0,0,0
      };
      exhaustOffsetX = exhaustStartX;
      exhaustOffsetY = exhaustStartY;
      exhaustOffsetX2 = exhaustEndX;
      exhaustOffsetY2 = exhaustEndY;
      gearSpriteIndex = spriteStart;
      rearSpriteIndex = rearSpriteStart;
      spriteOffsetsA = spriteOffsetx;
      spriteOffsetsB = spriteOffsety;
      spriteOffsetsC = wheelXOffset;
      carTypeA = carWheelXPos;
      carTypeB = carSpriteX;
      carTypeC = carWheelYPos;
      carTypeD = carSpriteY;
      carTypeE = cacheCarX;
      carTypeF = cacheCarY;
      carTypeG = cacheCarNum;
      carTypeH = carStartXPos;
      carTypeI = carStartYPos;
      carTypeK = carCacheY;
      carTypeL = carEndXPos;
      bodyOffsetX = bodyOffsetsX;
      bodyOffsetY = bodyOffsetsY;
      carTypeJ = gearIndexCount;
      gearCount =  5;
      carX = (short) ((GameCore.screenWidth - GameConstants.carWidth1) / 2);
      gearSpeeds[0] = 8;
      gearSpeeds[1] = 22;
      gearSpeeds[2] = 40;
      gearSpeeds[3] = 56;
      gearSpeeds[4] = 60;

    }
    else if (carType == 2) {
      byte[] carWheelXPos = {
          100,100,100,3,3,8,9,9,100,100,100,100,100,100
      };
      byte[] carSpriteX = {
          100,100,100,0,0,2,4,3,100,100,100,100,100,100
      };
      byte[] carWheelYPos = {
          100,100,100,19,19,20,20,18,100,100,100,100,100,100
      };
      byte[] carSpriteY = {
          0,1,1,6,7,7,11,11,0,0,0,0,0,0
      };
      byte[] cacheCarX = {
          4,3,5,9,16,27,47,45,4,4,4,1,1,1
      };
      byte[] cacheCarY = {
          32,33,33,34,34,33,33,31,33,34,35,31,30,29
      };
      byte[] cacheCarNum = {
          0,2,6,6,6,6,11,11,0,0,0,0,0,0
      };
      byte[] carStartXPos = {
          61,58,59,64,73,85,102,101,61,61,61,58,58,58
      };
      byte[] carStartYPos = {
          32,33,33,33,32,32,30,32,33,34,35,31,30,29
      };
      byte[] carCacheY = {
          0,1,1,1,-1,-2,-2,-1,-1,0,0,1,0,1
      };
      byte[] carEndXPos = {
          48,48,48,35,23,22,23,26,48,49,49,48,47,45
      };
      byte[] bodyOffsetsX = {
          0,1,0,-4,-12,-19,-34,-33,0,0,0,0,0,0
      };
      byte[] bodyOffsetsY = {
          0,0,0,0,0,0,0,-2,-1,-2,-3,1,2,3
      };
      byte[] gearIndexCount = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] spriteOffsetx = {
          6,7,7,8,9,9
      };
      byte[] spriteOffsety = {
          13,18,18
      };
      byte[] wheelXOffset = {
          25,25,24
      };
      byte[] exhaustStartX = {
          17,11,2
      };
      byte[] exhaustStartY = {
          27,25,21
      };
      byte[] exhaustEndX = {
          59,52,37
      };
      byte[] exhaustEndY = {
          27,29,29
      };
      byte[] spriteStart = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] rearSpriteStart = {
          6,7,8,9,10,11,12,13,0,0,0,0,0,0
      };
      exhaustOffsetX = exhaustStartX;
      exhaustOffsetY = exhaustStartY;
      exhaustOffsetX2 = exhaustEndX;
      exhaustOffsetY2 = exhaustEndY;
      gearSpriteIndex = spriteStart;
      rearSpriteIndex = rearSpriteStart;
      spriteOffsetsA = spriteOffsetx;
      spriteOffsetsB = spriteOffsety;
      spriteOffsetsC = wheelXOffset;
      carTypeA = carWheelXPos;
      carTypeB = carSpriteX;
      carTypeC = carWheelYPos;
      carTypeD = carSpriteY;
      carTypeE = cacheCarX;
      carTypeF = cacheCarY;
      carTypeG = cacheCarNum;
      carTypeH = carStartXPos;
      carTypeI = carStartYPos;
      carTypeK = carCacheY;
      carTypeL = carEndXPos;
      bodyOffsetX = bodyOffsetsX;
      bodyOffsetY = bodyOffsetsY;
      carTypeJ = gearIndexCount;
      gearCount =  5;
      carX = (short) ((GameCore.screenWidth - GameConstants.carWidth2) / 2);
      gearSpeeds[0] = 9;
      gearSpeeds[1] = 25;
      gearSpeeds[2] = 45;
      gearSpeeds[3] = 63;
      gearSpeeds[4] = 68;

    }
    else if (carType == 3) {
      byte[] carWheelXPos = {
          100,100,100,3,3,8,9,9,100,100,100,100,100,100
      };
      byte[] carSpriteX = {
          100,100,100,0,0,2,4,3,100,100,100,100,100,100
      };
      byte[] carWheelYPos = {
          100,100,100,19,19,20,20,18,100,100,100,100,100,100
      };
      byte[] carSpriteY = {
          0,1,1,6,7,7,11,11,0,0,0,0,0,0
      };
      byte[] cacheCarX = {
          4,3,5,9,16,27,47,45,4,4,4,1,1,1
      };
      byte[] cacheCarY = {
          32,33,33,34,34,33,33,31,33,34,35,31,30,29
      };
      byte[] cacheCarNum = {
          0,2,6,6,6,6,11,11,0,0,0,0,0,0
      };
      byte[] carStartXPos = {
          61,58,59,64,73,85,102,101,61,61,61,58,58,58
      };
      byte[] carStartYPos = {
          32,33,33,33,32,32,30,32,33,34,35,31,30,29
      };
      byte[] carCacheY = {
          0,1,1,1,-1,-2,-2,-1,-1,0,0,1,0,1
      };
      byte[] carEndXPos = {
          48,48,48,35,23,22,23,26,48,49,49,48,47,45
      };
      byte[] bodyOffsetsX = {
          0,1,0,-4,-12,-19,-34,-33,0,0,0,0,0,0
      };
      byte[] bodyOffsetsY = {
          0,0,0,0,0,0,0,-2,-1,-2,-3,1,2,3
      };
      byte[] gearIndexCount = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] spriteOffsetx = {
          6,7,7,8,9,9
      };
      byte[] spriteOffsety = {
          13,18,18
      };
      byte[] wheelXOffset = {
          25,25,24
      };
      byte[] exhaustStartX = {
          17,11,0
      };
      byte[] exhaustStartY = {
          27,24,24
      };
      byte[] exhaustEndX = {
          58,52,37
      };
      byte[] exhaustEndY = {
          27,29,31
      };
      byte[] spriteStart = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] rearSpriteStart = {
          6,7,8,9,10,11,12,13,0,0,0,0,0,0
      };
      exhaustOffsetX = exhaustStartX;
      exhaustOffsetY = exhaustStartY;
      exhaustOffsetX2 = exhaustEndX;
      exhaustOffsetY2 = exhaustEndY;
      gearSpriteIndex = spriteStart;
      rearSpriteIndex = rearSpriteStart;
      spriteOffsetsA = spriteOffsetx;
      spriteOffsetsB = spriteOffsety;
      spriteOffsetsC = wheelXOffset;
      carTypeA = carWheelXPos;
      carTypeB = carSpriteX;
      carTypeC = carWheelYPos;
      carTypeD = carSpriteY;
      carTypeE = cacheCarX;
      carTypeF = cacheCarY;
      carTypeG = cacheCarNum;
      carTypeH = carStartXPos;
      carTypeI = carStartYPos;
      carTypeK = carCacheY;
      carTypeL = carEndXPos;
      bodyOffsetX = bodyOffsetsX;
      bodyOffsetY = bodyOffsetsY;
      carTypeJ = gearIndexCount;
      gearCount =  5;
      carX = (short) ((GameCore.screenWidth - GameConstants.carWidth3) / 2);
      gearSpeeds[0] = 10;
      gearSpeeds[1] = 28;
      gearSpeeds[2] = 50;
      gearSpeeds[3] = 70;
      gearSpeeds[4] = 75;

    }
    else if (carType == 4) {
      byte[] carWheelXPos = {
          100,100,100,3,3,8,9,9,100,100,100,100,100,100
      };
      byte[] carSpriteX = {
          100,100,100,0,0,2,4,3,100,100,100,100,100,100
      };
      byte[] carWheelYPos = {
          100,100,100,19,19,20,20,18,100,100,100,100,100,100
      };
      byte[] carSpriteY = {
          0,1,1,6,7,7,11,11,0,0,0,0,0,0
      };
      byte[] cacheCarX = {
          4,3,5,9,16,27,47,45,4,4,4,1,1,1
      };
      byte[] cacheCarY = {
          32,33,33,34,34,33,33,31,33,34,35,31,30,29
      };
      byte[] cacheCarNum = {
          0,2,6,6,6,6,11,11,0,0,0,0,0,0
      };
      byte[] carStartXPos = {
          61,58,59,64,73,85,102,101,61,61,61,58,58,58
      };
      byte[] carStartYPos = {
          32,33,33,33,32,32,30,32,33,34,35,31,30,29
      };
      byte[] carCacheY = {
          0,1,1,1,-1,-2,-2,-1,-1,0,0,1,0,1
      };
      byte[] carEndXPos = {
          48,48,48,35,23,22,23,26,48,49,49,48,47,45
      };
      byte[] bodyOffsetsX = {
          0,1,0,-4,-12,-19,-34,-33,0,0,0,0,0,0
      };
      byte[] bodyOffsetsY = {
          0,0,0,0,0,0,0,-2,-1,-2,-3,1,2,3
      };
      byte[] gearIndexCount = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] spriteOffsetx = {
          6,7,7,8,9,9
      };
      byte[] spriteOffsety = {
          13,18,18
      };
      byte[] wheelXOffset = {
          25,25,24
      };
      byte[] exhaustStartX = {
          16,9,4
      };
      byte[] exhaustStartY = {
          25,22,19
      };
      byte[] exhaustEndX = {
          62,55,45
      };
      byte[] exhaustEndY = {
          25,26,26
      };
      byte[] spriteStart = {
          0,0,0,1,2,3,4,5,0,0,0,0,0,0
      };
      byte[] rearSpriteStart = {
          6,7,8,9,10,11,12,13,0,0,0,0,0,0
      };
      exhaustOffsetX = exhaustStartX;
      exhaustOffsetY = exhaustStartY;
      exhaustOffsetX2 = exhaustEndX;
      exhaustOffsetY2 = exhaustEndY;
      gearSpriteIndex = spriteStart;
      rearSpriteIndex = rearSpriteStart;
      spriteOffsetsA = spriteOffsetx;
      spriteOffsetsB = spriteOffsety;
      spriteOffsetsC = wheelXOffset;
      carTypeA = carWheelXPos;
      carTypeB = carSpriteX;
      carTypeC = carWheelYPos;
      carTypeD = carSpriteY;
      carTypeE = cacheCarX;
      carTypeF = cacheCarY;
      carTypeG = cacheCarNum;
      carTypeH = carStartXPos;
      carTypeI = carStartYPos;
      carTypeK = carCacheY;
      carTypeL = carEndXPos;
      bodyOffsetX = bodyOffsetsX;
      bodyOffsetY = bodyOffsetsY;
      carTypeJ = gearIndexCount;
      gearCount =  5;
      carX = (short) ((GameCore.screenWidth - GameConstants.carWidth4) / 2);
      gearSpeeds[0] = 12;
      gearSpeeds[1] = 33;
      gearSpeeds[2] = 60;
      gearSpeeds[3] = 84;
      gearSpeeds[4] = 90;

    }

    // Chooses the body image set for world.carBodies. The type values are exclusive, so at most
    // one assignment runs across the else-if pair and the separate ifs, and a type outside 0 to 4
    // leaves carBodies unchanged.
    try {
      if (carType == 0) {
        world.carBodies = world.carSetA;
      }
      else if (carType == 1) {
        world.carBodies = world.carSetB;
      }

      if (carType == 2) {
        world.carBodies = world.carSetC;
      }
      if (carType == 3) {
        world.carBodies = world.carSetD;
      }
      if (carType == 4) {
        world.carBodies = world.carSetE;
      }

    }
    catch (Exception error) {
      // A failure is only printed, and carBodies keeps its previous images.
      System.out.println("error in car load " + error);
    }

  }

  /**
   * Sets the prize and points for finishPlace 1 to 4, records the results
   * and adds the prize and points to the totals.
   */
  public void awardPrize() {
    // Places 1 to 3 pay 1000, 500 and 200 with 9, 6 and 3 points; place 4 pays nothing and also
    // zeroes scoreB. Any other place leaves the last prize and points in world, and those are then
    // added again.
    if (finishPlace == 1) {
      world.prizeTotal = 1000;
      world.placePoints = 9;

    }
    else if (finishPlace == 2) {
      world.prizeTotal = 500;
      world.placePoints = 6;

    }
    else if (finishPlace == 3) {
      world.prizeTotal = 200;
      world.placePoints = 3;

    }
    else if (finishPlace == 4) {
      world.prizeTotal = 0;
      world.scoreB = 0;
      world.placePoints = 0;

    }

    // Records each lap's time and then the total time through world.setRaceTime before the totals
    // change; GameCore.lapCount must not exceed the length of the lap arrays.
    for (int i = 0; i < GameCore.lapCount; i++) {
      world.setRaceTime(world.lapMinutes[i], world.lapSeconds[i], world.lapHundredths[i]);

    }
    world.setRaceTime(world.totalMin, world.totalSec, world.totalHund);

    // Example: second place with scoreB 150 adds 650 to prizeSum and 6 to playerScore; each call
    // adds again, so calling it twice would count the race twice.
    world.prizeSum += world.prizeTotal + world.scoreB;
    world.playerScore += world.placePoints;

  }

 /**
  * Resets gear and speed through setGearSpeeds, then places the sprite at bodyX and bodyY, which
  * are 0 until draw first sets them. The bounds come from the default 70 by 40 car: 70 wide and 50
  * high.
  */
 public void init()
  {
    setGearSpeeds();
    super.setPosition(bodyX, bodyY);
    boundsWidth = carWidth;
    boundsHeight = (short) (carHeight + 10);
  }

  /** checks collisions with the opponents within the next five track segments
   */
  public void checkObstacles() {
    // Flags are cleared first so they reflect only this call. An opponent is checked only when its
    // distance lies from world.progress up to, but not including, progress + 5.
    hitObstacle = false;
    hitEdge = false;
    int nearby = 0;

    for (short i = 0; i < world.horseCount; i++) {
      if (world.horses[i].distance >= world.progress && world.horses[i].distance < world.progress + 5) {

        nearby = 1;
        int handled = 0;
        // When collidesTop reports contact, the player loses a third of its speed in integer steps
        // (60 becomes 40) and the opponent's trackPos moves to 180.
        if (super.collidesTop(world.horses[i])) {

          handled = 1;
          hitObstacle = true;
          effectX = (short) (bodyX + carWidth / 2);
          effectY = (short) (bodyY - 22);
          world.speed -=  world.speed / 3;
          world.horses[i].trackPos = 180;
          world.horses[i].hitTop = true;
        }
        else {
          world.horses[i].hitTop = false;
        }

        // When collidesBottom reports contact, the player's speed is capped at 50 and the
        // opponent's speed is halved (35 becomes 18), with trackPos 100 and its lane reapplied
        // through setLane. This case and the top case can both fire for one opponent.
        if (super.collidesBottom(world.horses[i])) {

          handled = 1;
          hitObstacle = true;
          effectX = (short) (bodyX + carWidth / 2);
          effectY = (short) (bodyY + carHeight - 22);
          world.horses[i].hitBottom = true;
          if (world.speed > 50) {
            world.speed = 50;
          }
          world.horses[i].speed -= world.horses[i].speed / 2;
          world.horses[i].trackPos = 100;
          world.horses[i].setLane(world.horses[i].lane);
        }
        else {
          world.horses[i].hitBottom = false;
        }
        // Side contact is handled only when neither the top nor the bottom case handled this
        // opponent, and the right side only when the left did not. The overlap pushes
        // world.curveOffset away: an opponent at x 40, 30 wide, against bodyX 60 overlaps by 10,
        // so curveOffset drops by 10.
        if (super.collidesLeft(world.horses[i])) {
          if (handled == 0) {
            handled = 1;
            hitObstacle = true;
            effectX = (short) (bodyX - 22);
            effectY = (short) (bodyY + 14);
            skidLeft = true;
            sideHitIndex = (byte) i;
            world.curveOffset -= (world.horses[i].x + world.horses[i].width) - bodyX;
          }
        }
        else {
          // The skid flags follow the last opponent checked in range, so a later opponent without
          // side contact clears a flag set for an earlier one.
          skidLeft = false;
        }

        if (super.collidesRight(world.horses[i])) {
          if (handled == 0) {
            handled = 1;
            hitObstacle = true;
            effectX = (short) (bodyX + carWidth - 22);
            effectY = (short) (bodyY + 14);
            skidRight = true;
            sideHitIndex = (byte) i;
            // Mirrors the left case: the overlap on the car's right side, bodyX + carWidth minus
            // the opponent's x, is added to curveOffset.
            world.curveOffset += (bodyX + carWidth) - world.horses[i].x;
          }
        }
        else {
          skidRight = false;
        }

        // Overlap is tested in both directions and acts only if no earlier case handled it. An
        // opponent with trackPos below 150 is set to 100; otherwise the player loses half its
        // speed and the opponent returns to its base top speed with trackPos 170.
        if (super.intersects(world.horses[i]) || world.horses[i].intersects(world.carSprite)) {
          if (handled == 0) {
            if (world.horses[i].trackPos < 150) {
              world.horses[i].trackPos = 100;
            }
            else {
              hitObstacle = true;
              effectX = (short) (bodyX + carWidth / 2);
              effectY = (short) (bodyY - 22);
              world.speed -= world.speed / 2;
              world.horses[i].speed = world.horses[i].topSpeedBase;
              world.horses[i].trackPos = 170;
              world.horses[i].hitTop = true;
            }
          }
        }
        else {
          // Without overlap the hit flag is cleared, so hitObstacle stays set after an opponent
          // only if the overlap test also passes for it.
          hitObstacle = false;
        }
      }
    }
    // With no opponent in range, every contact flag is cleared.
    if (nearby == 0) {
      hitObstacle = false;
      skidLeft = false;
      skidRight = false;
    }

  }

  /**
   * resets gear and speed and sets the gear speeds of the current car type
   */
  public void setGearSpeeds() {

    // Resets gear, speed and the vertical position; carY 155 is the base from which draw derives
    // bodyY.
    gearIndex = 0;
    world.speed = 0;
    carY = 155;
    wheelBaseY = 49;
    trailY = 155;

    if (carType == 0) {
      // All five types use the same formula: engineLevel 3 gives baseSpeed and cruiseSpeed 50, and
      // topSpeed 300.
      baseSpeed = (short) (44 + world.engineLevel*2);
      world.cruiseSpeed = (short) (44 + world.engineLevel*2);
      world.topSpeed = (short) ((44 + world.engineLevel*2) * 6);
      tireIndex = world.tireLevel;
      drawLayer = 1;
    }
    else if (carType == 1) {
      baseSpeed = (short) (44 + world.engineLevel*2);
      world.cruiseSpeed = (short) (44 + world.engineLevel*2);
      world.topSpeed = (short) ((44 + world.engineLevel*2) * 6);
      tireIndex = world.tireLevel;
      drawLayer = 1;

    }
    else if (carType == 2) {
      baseSpeed = (short) (44 + world.engineLevel*2);
      world.cruiseSpeed = (short) (44 + world.engineLevel*2);
      world.topSpeed = (short) ((44 + world.engineLevel*2) * 6);
      tireIndex = world.tireLevel;
      drawLayer = 1;
    }

    else if (carType == 3) {
      baseSpeed = (short) (44 + world.engineLevel*2);
      world.cruiseSpeed = (short) (44 + world.engineLevel*2);
      world.topSpeed = (short) ((44 + world.engineLevel*2) * 6);
      tireIndex = world.tireLevel;
      drawLayer = 1;
    }
    else if (carType == 4) {
      baseSpeed = (short) (44 + world.engineLevel*2);
      world.cruiseSpeed = (short) (44 + world.engineLevel*2);
      world.topSpeed = (short) ((44 + world.engineLevel*2) * 6);
      tireIndex = world.tireLevel;
      drawLayer = 1;
    }

    // These gear limits replace any set by setCarType; a type outside 0 to 4 keeps the old values,
    // and this method does not write index 5.
    if (carType == 0) {
      gearSpeeds[0] = 4;
      gearSpeeds[1] = 11;
      gearSpeeds[2] = 20;
      gearSpeeds[3] = 28;
      gearSpeeds[4] = 36;
     }
    else if (carType == 1) {
      gearSpeeds[0] = 8;
      gearSpeeds[1] = 15;
      gearSpeeds[2] = 26;
      gearSpeeds[3] = 32;
      gearSpeeds[4] = 38;
    }
    else if (carType == 2) {
      gearSpeeds[0] = 9;
      gearSpeeds[1] = 20;
      gearSpeeds[2] = 30;
      gearSpeeds[3] = 36;
      gearSpeeds[4] = 40;
    }

    else if (carType == 3) {
      gearSpeeds[0] = 10;
      gearSpeeds[1] = 25;
      gearSpeeds[2] = 34;
      gearSpeeds[3] = 38;
      gearSpeeds[4] = 42;
    }

    else if (carType == 4) {
      gearSpeeds[0] = 15;
      gearSpeeds[1] = 30;
      gearSpeeds[2] = 38;
      gearSpeeds[3] = 42;
      gearSpeeds[4] = 44;
    }

     // Prints all six entries to the console, including index 5, which no method in this class
     // assigns.
     for (short i = 0; i < gearSpeeds.length ; i++) {
      System.out.println("speed array ["+ i +"] is " + gearSpeeds[i]);

      }
  }

  /**
   * Sets slopeLevel from the track tables: a negative seventh entry of world.rowSumCurve takes
   * priority and gives -2; otherwise a positive rowHeight at the current progress gives 2;
   * anything else gives 0.
   */
  public void updateSlopeState()
  {
    slopeLevel = 0;
    if (world.rowSumCurve[6] < 0) {
      slopeLevel = -2;
    }
    else if (world.rowHeight[world.progress] > 0) {
      slopeLevel = 2;
    }
  }

  /** marks whether the car is within a third of the edge margin of either edge
   */
  public void updateCollisionZone()
  {
    // Example: rowScale[150] of 5 makes edgeMargin 30, so a car within 10 pixels of the left edge
    // gets zone 1. The left test runs first and wins if the car is near both edges, and the
    // integer division drops any fraction of the third.
    edgeMargin = (short) (world.rowScale[150]*6);
    if (carX - leftEdgeX <= (edgeMargin / 3)) {
      edgeZone = 1;
    }
    else if (rightEdgeX - (carX + carWidth) <= (edgeMargin / 3)) {
      edgeZone = 2;
    }
    else {
      edgeZone = 0;
    }
  }

  /**
   * shakes the car while boosting and accelerates up to the speed of the current gear;
   * above the first two gears the speed only rises every few calls
   */
  public void updateRevs() {

    // While sparks are on, wobbleTimer alternates 0, 1, 0, 1 between calls, and drawBody adds it
    // to y for the straight frame; when sparks stop it keeps its last value.
    if (world.sparksOn) {
      if(wobbleTimer <= 0) {

        wobbleTimer++;
      }
      else {
        wobbleTimer--;
      }
    }

    // Below the gear limit, gears 0 and 1 gain 2 per call. Higher gears gain 2 only once
    // shiftTimer reaches twice the gear delay plus a tenth of the remaining gap: gear 2 with limit
    // 20 at speed 0 has a gap term of 2, so a step needs 1 + 3 = 4 calls; at speed 12 the gap term
    // is 0 and a step needs 2 calls.
    if (world.speed < gearSpeeds[gearIndex]) {
      shiftTimer++;
      short delay = 0;
      short speedGap = (short) Math.abs(world.speed - gearSpeeds[gearIndex]);
      speedGap = (short) (speedGap / 10);
      delay = (short) (gearShiftDelay[gearIndex] + speedGap);
      if (gearIndex < 2) {
        world.speed += 2;
        shiftTimer = 0;
      }
      else if (shiftTimer >= gearShiftDelay[gearIndex] + delay) {
        shiftTimer = 0;
        world.speed += 2;
      }
    }

    // The steps of 2 can overshoot an odd limit (10 becomes 12 under a limit of 11), so speed is
    // cut back to the gear limit here; while world.sparksOn is set, speed above the limit is kept.
    if (world.speed  > gearSpeeds[gearIndex]) {
      if (!world.sparksOn) {
        world.speed = gearSpeeds[gearIndex];
      }
    }

  }

  /** shifts one gear up and limits the speed to the new gear
   */
  public void shiftUp() {
    // Raises the gear at most to gearCount - 1 and adds 2 to speed; the cap applies only when
    // speed plus 2 exceeds the new gear's limit.
    if (gearIndex < gearCount - 1) {
      gearIndex++;

      world.speed += 2;

      if (world.speed > gearSpeeds[gearIndex]) {
        world.speed = gearSpeeds[gearIndex];
      }
      // update overwrites statusText on its next call, so this text lasts only until then.
      statusText = "gear up";
    }
  }

  /** shifts one gear down and limits the speed to the new gear
   */
 public void shiftDown() {
    // Lowers the gear unless it is already in gear 0, and restarts the acceleration counter.
    if (gearIndex > 0) {
      gearIndex--;
       if (world.speed < 0) {
           world.speed = 0;
       }
      shiftTimer = 0;

      statusText = "gear down";
    }
    // The cap runs even when no shift happened, so in gear 0 it still limits speed to
    // gearSpeeds[0]. With the type 0 limits from setGearSpeeds, dropping from gear 3 at 28 to gear
    // 2 cuts speed to 20.
    if (world.speed > gearSpeeds[gearIndex]) {
      world.speed = gearSpeeds[gearIndex];
    }

  }

  /**
   * picks the turn frame from the steering, sets the skid status
   * and updates the size and position of the car
   */
  public void update() {
    // The edge zone is refreshed first, using carX and carWidth as they stood after the previous
    // update.
    updateCollisionZone();

    // leanLeft maps to turn frames: 0 gives 0, 1 to 4 gives 1, and -1 to -4 gives -1. A lean of 5
    // or more, or -5 or less, gives 2 or -2 only at speed 48 or above; at lower speed it matches
    // no branch and the previous frame is kept, so frame 1 stays 1.
    if (world.leanLeft == 0) {
        driveDirection = turnNone;
    }
    else if (world.leanLeft >= 1 && world.leanLeft  <= 4) {
        driveDirection = turnSlight;
    }
    else if (world.leanLeft >= 5 && world.speed >= 48) {
        driveDirection = 2;
    }
    else if (world.leanLeft <= -1 && world.leanLeft >= -4) {
        driveDirection = -1;
    }
    else if (world.leanLeft <= -5 && world.speed >= 48) {
        driveDirection = -2;
    }

    // A skid needs speed at the tire's threshold (30 for every tire level) and a frame size
    // between the tire's lean threshold and turnSlight, so with these tables only frames 1 and -1
    // can skid.
    if (world.speed >= skidSpeedThresholds[tireIndex] && (Math.abs(driveDirection) >= skidLeanThresholds[tireIndex])  && Math.abs(driveDirection) <=  turnSlight && Math.abs(driveDirection) != 0) {
      statusText = "skid";
    }
    else {
      statusText = "";

    }

    if (world.speed > 0) {
      if (smokeState == 1) {
        smokeState = 2;
      }
      else {
        smokeState = 1;
      }
    }
    else {
      smokeState = 0;
    }

    // Size follows the current frame's body image, and a negative frame uses the image of its
    // positive twin, so carBodies needs entries 0 to 2. The height includes 20 extra pixels, and
    // the bounds add another 10.
    carWidth = (short) (world.carBodies[Math.abs(driveDirection)]).getWidth();
    carHeight =  (short) ((world.carBodies[Math.abs(driveDirection)]).getHeight() + 20);

    // The sprite is positioned at carX and carY, not at the body position that draw computes.
    super.setPosition(carX, carY);
    boundsWidth = carWidth;
    boundsHeight = (short) (carHeight + 10);
  }

  /** keeps the car inside the track edges and slows it down when it hits one
   */
  public void checkTrackLimits()
  {
    // The allowed band for world.curveOffset shifts with the current row's curve: rowCurve 2 gives
    // limits 40 and -64, and the car is clamped only after it passes a limit by more than 5. The
    // limits are computed the same way on and off the bridge; only the speed floor differs.
    int onBridge = 0;
    short limitLeft;
    short limitRight;
    if (world.progress + 2 >= world.bridgeStart && world.progress + 2 <= world.bridgeEnd) {

      onBridge = 1;
      limitLeft = (short) (52 - world.rowCurve[world.progress] * 6);
      limitRight = (short) (-52 - world.rowCurve[world.progress] * 6);
    }
    else {
      limitLeft = (short) (52 - world.rowCurve[world.progress] * 6);
      limitRight = (short) (-52 - world.rowCurve[world.progress] * 6);
    }

    if (world.curveOffset < limitLeft + 5 && world.curveOffset > limitRight - 5) {

      hitEdge = false;
    }

    // Passing the left limit costs 20 speed, floored at 0 on the bridge and at 5 elsewhere (12
    // becomes 0 or 5), and snaps the offset back to the limit itself rather than to the edge of
    // the tolerance.
    if(world.curveOffset > limitLeft + 5) {
      if (onBridge != 0) {
        world.speed = (short) (world.speed - 20);
        if (world.speed < 0) {
          world.speed = 0;
        }
      }
      else {
        world.speed = (short) (world.speed - 20);
        if (world.speed < 5) {
          world.speed = 5;
        }
      }
      world.curveOffset = limitLeft;
      hitEdge = true;
      effectX = (short) ((bodyX) - 18);
      effectY = (short) (bodyY +14);

    }
    // The right limit is handled the same way, with the spark placed on the car's right side.
    if(world.curveOffset < limitRight - 5) {
      if (onBridge != 0) {
        world.speed = (short) (world.speed - 20);
        if (world.speed < 0) {
          world.speed = 0;
        }
      }
      else {
        world.speed = (short) (world.speed - 20);
        if (world.speed < 5) {
          world.speed = 5;
        }
      }
      world.curveOffset = limitRight;
      hitEdge = true;
      effectX = (short) ((bodyX + carWidth) - 18);
      effectY = (short) (bodyY + 14);
    }

    if (world.curveOffset >= limitRight - 5 && world.curveOffset <= limitLeft + 5) {

      hitEdge = false;
    }

    // Off the bridge, an offset beyond ±55 also costs 5 per call above speed 30. This can apply
    // inside the band: rowCurve -1 moves the left limit to 58, so an offset of 57 is not clamped
    // but is slowed.
    if (onBridge == 0 && (world.curveOffset > 55 || world.curveOffset < -55)) {
      if (world.speed > 30) {
        world.speed -= 5;
      }
    }

  // Cycles effectFrame through 0, 1 and 2 while hitEdge is set.
  if (hitEdge) {
        if(effectFrame < 2) {

      effectFrame++;

    }
    else {
      effectFrame = 0;
    }
  }

  }

  /** draws the hit effect, the car body and the skid effect
   */
  public void draw(Graphics g) {

    // Body position is the car position plus the offset of the absolute turn frame, so a left
    // frame and the right frame of the same size share an offset; checkObstacles also measures
    // against bodyX and bodyY.
    if (driveDirection >= 0) {
      bodyX = (short) (carX + bodyOffsetX[driveDirection]);
      bodyY = (short) (carY + bodyOffsetY[driveDirection]);
    }
    else {
      bodyX = (short) (carX + bodyOffsetX[-driveDirection]);
      bodyY = (short) (carY + bodyOffsetY[-driveDirection]);
    }

    if (hitEdge || hitObstacle) {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the effect point is the spark image's
      // top-left corner.
      g.drawImage(world.hitSparkImages[effectFrame] ,  effectX, effectY , 20);
    }
    if (!world.raceFinished) {
      if (statusText.equals("skid")) {
      }
    }
    drawBody(g , bodyX, bodyY);
    // Skid images are drawn after the body, on top of it, once the race is finished or while
    // update reports a skid.
    if (world.raceFinished || statusText.equals("skid")) {
      drawSkidMarks(g, bodyX ,bodyY);
    }
    // Leaves the drawing colour set to red for whatever the caller draws next.
    g.setColor(255,0,0);
  }

  /**
   * draws the car frame of the current turn; negative turns are drawn mirrored
   */
  public void drawBody(Graphics g, short x, short y) {

    // The clip is set to the full screen before and after drawing, so a narrower clip set earlier
    // cannot hide the car.
    g.setClip(0, 0, screenWidth,screenHeight);
    if (driveDirection == 0) {
      g.drawImage((world.carBodies)[driveDirection],
          x,
        y + wobbleTimer,
        20);
    }
    else if (driveDirection < 0) {
    // A left frame uses the positive frame's image, placed by reflecting x across the screen width
    // and shifted right by the table value times the frame size. For example, screen 176, x 50,
    // width 80 and shift 3 at frame -1 give 176 - 50 - 80 + 3 = 49.
    GameCore.viewport.drawImageRegion(g, (world.carBodies)[-driveDirection],screenWidth - x  -  (world.carBodies)[-driveDirection].getWidth() + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection), y, 0, 0,
        (world.carBodies)[-driveDirection].getWidth(),
        (world.carBodies)[-driveDirection].getHeight(), 2, 0);

    }
    else {
      // A right frame shifts left by the table value times the frame, for example 5 * 2 = 10
      // pixels for car 4 at frame 2; only the straight frame gets the wobble.
      g.drawImage((world.carBodies)[driveDirection],
          x + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection),
          y,
          20);

    }

    g.setClip(0, 0, screenWidth,screenHeight);
  }

  /**
   * draws the animated flame frames; car types 1 and 4 draw a second flame
   */
  public void drawFlames(Graphics g) {

     // animFrame alternates 0 and 1, so the flame switches between two cells on successive calls.
     // Flames are placed from carX and carY rather than bodyX and bodyY, with y measured up from
     // the bottom of the current body image.
     animFrame++;
     if (animFrame > 1) {
       animFrame = 0;
     }

    // Positive frames subtract the cell width from x, while frames 0 and below add it and pass
    // transform 2, so frame 0 takes the second path. carType picks the branch while the offset
    // rows follow GameCore.selectedCar. For example, selected car 0 at frame 1, cell 1: x = carX -
    // 3 + 37 - 12 = carX + 22, drawn from the 12 by 15 region at (10, 0).
    if (carType == 0) {
    if (driveDirection > 0) {
         GameCore.viewport.drawImageRegion(g,
           (world.flameImages)[driveDirection],
           carX + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][driveDirection]- frameWidths[driveDirection][animFrame] ,
           carY + (world.carBodies)[driveDirection].getHeight() - flameOffsetY[GameCore.selectedCar][driveDirection],
           frameXOffsets[driveDirection][animFrame],
           frameYOffsets[driveDirection][animFrame],
           frameWidths[driveDirection][animFrame],
           frameHeights[driveDirection][animFrame],
           0,
           0);
        }
      else if (driveDirection <= 0) {
       GameCore.viewport.drawImageRegion(g,
           (world.flameImages)[-driveDirection],
           carX + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][-driveDirection] + frameWidths[-driveDirection][animFrame] ,
           carY + (world.carBodies)[-driveDirection].getHeight()- flameOffsetY[GameCore.selectedCar][-driveDirection],
           frameXOffsets[-driveDirection][animFrame],
           frameYOffsets[-driveDirection][animFrame],
           frameWidths[-driveDirection][animFrame],
           frameHeights[-driveDirection][animFrame],
       2,
       0);
      }

    }
    else if (carType == 1) {
      // Types 1 and 4 draw two flames per call from the same cell, first at the second offset
      // tables and then at the first.
      if (driveDirection > 0) {
      GameCore.viewport.drawImageRegion(g,
                          (world.flameImages)[driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection) +  flameOffsetX2[GameCore.selectedCar][driveDirection]- frameWidths[driveDirection][animFrame] ,
          carY + (world.carBodies)[driveDirection].getHeight() -flameOffsetY2[GameCore.selectedCar][driveDirection],
          frameXOffsets[driveDirection][animFrame],
          frameYOffsets[driveDirection][animFrame],
          frameWidths[driveDirection][animFrame],
          frameHeights[driveDirection][animFrame],
          0,
          0);
           GameCore.viewport.drawImageRegion(g,
           (world.flameImages)[driveDirection],
           carX + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][driveDirection]- frameWidths[driveDirection][animFrame] ,
           carY + (world.carBodies)[driveDirection].getHeight() -flameOffsetY[GameCore.selectedCar][driveDirection],
           frameXOffsets[driveDirection][animFrame],
           frameYOffsets[driveDirection][animFrame],
           frameWidths[driveDirection][animFrame],
           frameHeights[driveDirection][animFrame],
           0,
           0);

        }
      else if (driveDirection <= 0) {

      GameCore.viewport.drawImageRegion(g,
              (world.flameImages)[-driveDirection],
              carX + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection) +  flameOffsetX2[GameCore.selectedCar][-driveDirection] + frameWidths[-driveDirection][animFrame] ,
              carY + (world.carBodies)[-driveDirection].getHeight() - flameOffsetY2[GameCore.selectedCar][-driveDirection],
              frameXOffsets[-driveDirection][animFrame],
              frameYOffsets[-driveDirection][animFrame],
              frameWidths[-driveDirection][animFrame],
              frameHeights[-driveDirection][animFrame],
              2,
              0);

      GameCore.viewport.drawImageRegion(g,
                     (world.flameImages)[-driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][-driveDirection] + frameWidths[-driveDirection][animFrame] ,
          carY + (world.carBodies)[-driveDirection].getHeight() - flameOffsetY[GameCore.selectedCar][-driveDirection],
          frameXOffsets[-driveDirection][animFrame],
          frameYOffsets[-driveDirection][animFrame],
          frameWidths[-driveDirection][animFrame],
          frameHeights[-driveDirection][animFrame],
          2,
          0);

      }

    }
    else if (carType == 2) {
      // Types 2 and 3 draw one flame with the same formulas as type 0.
      if (driveDirection > 0) {
      GameCore.viewport.drawImageRegion(g,
                          (world.flameImages)[driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][driveDirection]- frameWidths[driveDirection][animFrame] ,
          carY + (world.carBodies)[driveDirection].getHeight() -flameOffsetY[GameCore.selectedCar][driveDirection],
          frameXOffsets[driveDirection][animFrame],
          frameYOffsets[driveDirection][animFrame],
          frameWidths[driveDirection][animFrame],
          frameHeights[driveDirection][animFrame],
          0,
          0);

        }
      else if (driveDirection <= 0) {

      GameCore.viewport.drawImageRegion(g,
                          (world.flameImages)[-driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][-driveDirection] +frameWidths[-driveDirection][animFrame] ,
          carY + (world.carBodies)[-driveDirection].getHeight() - flameOffsetY[GameCore.selectedCar][-driveDirection],
          frameXOffsets[-driveDirection][animFrame],
          frameYOffsets[-driveDirection][animFrame],
          frameWidths[-driveDirection][animFrame],
          frameHeights[-driveDirection][animFrame],
          2,
          0);

        }

    }

    else if (carType == 3) {

      if (driveDirection > 0) {
      GameCore.viewport.drawImageRegion(g,
                          (world.flameImages)[driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][driveDirection]- frameWidths[driveDirection][animFrame] ,
          carY + (world.carBodies)[driveDirection].getHeight() -flameOffsetY[GameCore.selectedCar][driveDirection],
          frameXOffsets[driveDirection][animFrame],
          frameYOffsets[driveDirection][animFrame],
          frameWidths[driveDirection][animFrame],
          frameHeights[driveDirection][animFrame],
          0,
          0);
        }
      else if (driveDirection <= 0) {

      GameCore.viewport.drawImageRegion(g,
                          (world.flameImages)[-driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][-driveDirection] + frameWidths[-driveDirection][animFrame] ,
          carY + (world.carBodies)[-driveDirection].getHeight() - flameOffsetY[GameCore.selectedCar][-driveDirection],
          frameXOffsets[-driveDirection][animFrame],
          frameYOffsets[-driveDirection][animFrame],
          frameWidths[-driveDirection][animFrame],
          frameHeights[-driveDirection][animFrame],
          2,
          0);

        }

    }

    else if (carType == 4) {

      if (driveDirection > 0) {
      GameCore.viewport.drawImageRegion(g,
                          (world.flameImages)[driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection) +  flameOffsetX2[GameCore.selectedCar][driveDirection]- frameWidths[driveDirection][animFrame] ,
          carY + (world.carBodies)[driveDirection].getHeight() -flameOffsetY2[GameCore.selectedCar][driveDirection],
          frameXOffsets[driveDirection][animFrame],
          frameYOffsets[driveDirection][animFrame],
          frameWidths[driveDirection][animFrame],
          frameHeights[driveDirection][animFrame],
          0,
          0);

      GameCore.viewport.drawImageRegion(g,
                     (world.flameImages)[driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][driveDirection]- frameWidths[driveDirection][animFrame] ,
          carY + (world.carBodies)[driveDirection].getHeight() -flameOffsetY[GameCore.selectedCar][driveDirection],
          frameXOffsets[driveDirection][animFrame],
          frameYOffsets[driveDirection][animFrame],
          frameWidths[driveDirection][animFrame],
          frameHeights[driveDirection][animFrame],
          0,
          0);
        }
      else if (driveDirection <= 0) {

        GameCore.viewport.drawImageRegion(g,
                            (world.flameImages)[-driveDirection],
        carX + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection) +  flameOffsetX2[GameCore.selectedCar][-driveDirection] + frameWidths[-driveDirection][animFrame] ,
        carY + (world.carBodies)[-driveDirection].getHeight() - flameOffsetY2[GameCore.selectedCar][-driveDirection],
        frameXOffsets[-driveDirection][animFrame],
        frameYOffsets[-driveDirection][animFrame],
        frameWidths[-driveDirection][animFrame],
        frameHeights[-driveDirection][animFrame],
        2,
        0);

                GameCore.viewport.drawImageRegion(g,
          (world.flameImages)[-driveDirection],
          carX + (spriteShiftTable[GameCore.selectedCar][-driveDirection]*-driveDirection) +  flameOffsetX[GameCore.selectedCar][-driveDirection] + frameWidths[-driveDirection][animFrame] ,
          carY + (world.carBodies)[-driveDirection].getHeight() - flameOffsetY[GameCore.selectedCar][-driveDirection],
          frameXOffsets[-driveDirection][animFrame],
          frameYOffsets[-driveDirection][animFrame],
          frameWidths[-driveDirection][animFrame],
          frameHeights[-driveDirection][animFrame],
          2,
          0);

      }

    }

  }

  /**
   * draws the two skid images of the current turn frame; turns of zero or less are drawn mirrored
   */
  public void drawSkidMarks(Graphics g, short x, short y) {

    // Every type from 0 to 4 passes this test, so the skid images depend only on the turn frame.
    // Frames 0 and below are mirrored: x is reflected across the screen width and shifted right by
    // the table value, which here is not multiplied by the frame. The second image is at index
    // frame + 3, so smokeImages needs six entries, and it is sized from the first image's width
    // and height.
    if (carType >= 0) {

      if (driveDirection <= 0) {
         GameCore.viewport.drawImageRegion(g,
                             (world.smokeImages)[-driveDirection],
             screenWidth - (x + exhaustOffsetX[-driveDirection])  - (world.smokeImages)[-driveDirection].getWidth()   + (spriteShiftTable[GameCore.selectedCar][-driveDirection]) ,
             y + exhaustOffsetY[-driveDirection],
             0, 0,
             (world.smokeImages)[-driveDirection].getWidth() ,
             (world.smokeImages)[-driveDirection].getHeight(), 2, 0);

        GameCore.viewport.drawImageRegion(g,
                            (world.smokeImages)[-driveDirection + 3],
           screenWidth - (x + exhaustOffsetX2[-driveDirection]) - (world.smokeImages)[-driveDirection].getWidth() + (spriteShiftTable[GameCore.selectedCar][-driveDirection]) ,
           y + exhaustOffsetY2[-driveDirection],
            0, 0,
            (world.smokeImages)[-driveDirection].getWidth() ,
            (world.smokeImages)[-driveDirection].getHeight(), 2, 0);

      }
      else if (driveDirection > 0) {

        // Right frames draw both images unmirrored with anchor 20. For type 0, selected car 0,
        // frame 1 and x 50, the first image lands at 50 + 10 - 3 = 57 and y + 25, and the second
        // at 50 + 51 - 3 = 98 and y + 30.
        g.drawImage((world.smokeImages)[driveDirection],
            x + (exhaustOffsetX[driveDirection]) - (spriteShiftTable[GameCore.selectedCar][driveDirection]),
            y + exhaustOffsetY[driveDirection],
            20);

         g.drawImage((world.smokeImages)[driveDirection + 3],
             x + (exhaustOffsetX2[driveDirection]) - (spriteShiftTable[GameCore.selectedCar][driveDirection]),
             y + exhaustOffsetY2[driveDirection],
             20);
      }
    }

  }

}
