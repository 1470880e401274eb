/*
 * Simulates one computer-controlled racer whose position is measured against the player's progress
 * in the shared Race object. setup must run first: it picks the racer type, derives three speed
 * levels from speedTable plus a league bonus, clears the state and calls reset. Each frame, update
 * advances distance, records laps and the finish, then adjusts speed and moves trackPos nearer or
 * farther from the player. updateStanding turns trackPos into a size band and y position, and
 * paint reads those to clip and draw the sprite. finishRace instead assigns a fixed place and a
 * time built from the race totals.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

class Horse extends Sprite {

	Race race;
	final byte stateStart = 0;
	final byte stateRacing = 1;
	final byte stateFinished = 2;
	short screenX = 0;
	short x = 0;
	short screenY = 0;
	short y = 0;
	short speed = 0;
	short minSpeed = 25;
	short width = 15;
	short height = 40;
	/**
	 * Depth position relative to the player; in update, values 91 to 202 count as on screen, and
	 * bandLimits turns it into a size band.
	 */
	short trackPos = 91;
	/**
	 * Offset added to race.progress to give distance while the horse is on screen.
	 */
	short spread = 0;
	short bonus = 0;
	/**
	 * Row index into race.rowCurve; update wraps it into 0..trackLength-1.
	 */
	short distance = 0;
	boolean finishedFlag = false;
	boolean hitTop, hitBottom;
	/**
	 * Frame divisor: while accelerating, speed gains 1 on frames where race.frameCounter is a
	 * multiple of this; staminaPeriod does the same for slowing down.
	 */
	short staminaRate;
	short staminaPeriod;
	byte lane;
	short[] imageOffsetX = new short[] { 0, 55, 96, 123 };
	byte[] imageOffsetY = new byte[4];
	short[] skinOffsetX0;
	short[] skinOffsetX1;
	short[] skinOffsetX2;
	short[] skinOffsetX3;
	short[] skinOffsetX4;
	byte[] standingWidths;
	byte[] standingHeights;
	byte[][] raceWidths;
	byte[][] raceHeights;
	byte[][][] speedTable;
	/**
	 * Horse type per [league][race][index-1] for boss races; the first race row holds one entry,
	 * so it has a type only for index 1.
	 */
	public byte[][][] trackTable;
	/**
	 * Inclusive upper limits of the trackPos bands; each range starts where the previous one
	 * ended.
	 */
	short[] bandLimits;
	byte standingBand;
	/**
	 * Speed accumulator: every 50 units moves distance on by one row while the horse is off
	 * screen.
	 */
	short fraction;
	/**
	 * Lets each snap of trackPos to 90 or 204 in update fire only once until the horse leaves the
	 * screen range, which re-arms it.
	 */
	boolean collisionArmed;
	boolean racing;
	byte horseIndex;
	boolean accelerating;
	boolean decelerating;
	short minTrack;
	short maxTrack;
	/**
	 * Makes a curve's speed penalty apply once per curve; a straight row re-arms it.
	 */
	boolean slopeReady;
	short surface;
	boolean slopeIgnored;
	boolean overtaken;
	byte horseType;
	boolean raceDone;
	/**
	 * Laps completed so far, also the index for the three-slot lap time arrays.
	 */
	byte resultCount;
	byte finishPlace;
	byte mode;
	short[] lapMinutes;
	short[] lapSeconds;
	short[] lapHundredths;
	short finishMinutes;
	short finishSeconds;
	short finishHundredths;
	short prize;
	String name;
	byte rank;
	boolean needsTurn;
	short topSpeedBase;
	short lowSpeed;
	short midSpeed;
	short highSpeed;
	/**
	 * Counts every tenth race frame; once it reaches 5 the top speed is drawn again, so about
	 * every 50 frames.
	 */
	byte frameCounter;
	short maxSpeed;
	Random random;

	public Horse(Race race) {
		super(GameConstants.opponentBoxWidth, GameConstants.opponentBoxHeight);
		skinOffsetX0 = new short[] { 0, 55, 96, 123 };
		skinOffsetX1 = new short[] { 0, 60, 104, 134 };
		skinOffsetX2 = new short[] { 0, 55, 96, 123 };
		skinOffsetX3 = new short[] { 0, 55, 96, 122 };
		skinOffsetX4 = new short[] { 0, 68, 114, 149 };
		standingWidths = new byte[] { 55, 41, 27, 13 };
		standingHeights = new byte[] { 54, 40, 27, 13 };
		raceWidths = new byte[][] { { 55, 41, 27, 13 }, { 60, 44, 30, 16 },
				{ 55, 41, 27, 13 }, { 55, 41, 27, 13 }, { 68, 46, 35, 19 } };
		raceHeights = new byte[][] { { 54, 40, 27, 13 }, { 51, 37, 25, 14 },
				{ 54, 40, 27, 13 }, { 54, 40, 27, 13 }, { 54, 37, 27, 15 } };
		// Only the third column is read in setup, as the base top speed for horse index 1 to 3.
		speedTable = new byte[][][] { { { 26, 30, 34 }, { 28, 32, 36 },
				{ 30, 34, 38 } } };
		trackTable = new byte[][][] {
				{ { 5 }, { 3, 3, 3 }, { 3, 3, 4 }, { 4, 4, 5 }, { 4, 5, 5 } },
				{ { 5 }, { 3, 3, 3 }, { 3, 3, 4 }, { 3, 3, 3 }, { 3, 4, 4 },
						{ 4, 4, 5 }, { 4, 5, 4 } },
				{ { 5 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 4 }, { 3, 3, 4 },
						{ 4, 4, 5 }, { 4, 4, 5 }, { 4, 5, 5 }, { 4, 5, 5 } },
				{ { 5 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 4 },
						{ 3, 3, 4 }, { 3, 3, 4 }, { 4, 4, 5 }, { 4, 4, 5 },
						{ 4, 4, 5 }, { 4, 5, 5 }, { 4, 5, 5 }, { 4, 5, 5 } },
				{ { 5 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 4 },
						{ 3, 3, 4 }, { 3, 3, 4 }, { 3, 4, 5 }, { 3, 4, 4 },
						{ 3, 4, 4 }, { 4, 4, 5 }, { 4, 4, 5 }, { 4, 4, 5 },
						{ 4, 5, 5 }, { 4, 5, 5 }, { 4, 5, 5 } } };
		bandLimits = new short[] { 150, 182, 192, 204 };
		standingBand = 0;
		fraction = 0;
		collisionArmed = true;
		racing = true;
		horseIndex = 0;
		accelerating = true;
		decelerating = false;
		minTrack = -20;
		maxTrack = 250;
		slopeReady = true;
		surface = 0;
		slopeIgnored = false;
		overtaken = false;
		raceDone = false;
		resultCount = 0;
		finishPlace = 1;
		mode = 1;
		lapMinutes = new short[3];
		lapSeconds = new short[3];
		lapHundredths = new short[3];
		finishMinutes = 0;
		finishSeconds = 0;
		finishHundredths = 0;
		prize = 0;
		name = "";
		rank = 1;
		needsTurn = false;
		topSpeedBase = 0;
		lowSpeed = 0;
		midSpeed = 0;
		highSpeed = 0;
		frameCounter = 0;
		random = new Random();
		this.race = race;
	}

	public void setup(byte horseType, short startPos, byte spreadIn,
			byte laneIn, byte index) {
		this.horseType = horseType;
		// In a boss race the table entry replaces the type that was passed in.
		if (GameCore.bossRace)
			this.horseType = trackTable[GameCore.currentLeague][GameCore.currentRace][index - 1];
		else
			this.horseType = horseType;
		trackPos = startPos;
		spread = spreadIn;
		lane = laneIn;
		horseIndex = index;
		lowSpeed = 0;
		midSpeed = 0;
		highSpeed = 0;
		frameCounter = 0;
		screenX = 0;
		x = 0;
		screenY = 0;
		y = 0;
		speed = 0;
		minSpeed = 25;
		width = 15;
		height = 40;
		distance = 0;
		finishedFlag = false;
		standingBand = 0;
		fraction = 0;
		collisionArmed = true;
		racing = true;
		accelerating = true;
		decelerating = false;
		minTrack = -20;
		maxTrack = 250;
		slopeReady = true;
		surface = 0;
		slopeIgnored = false;
		overtaken = false;
		raceDone = false;
		resultCount = 0;
		finishPlace = 1;
		finishMinutes = 0;
		finishSeconds = 0;
		finishHundredths = 0;
		prize = 0;
		name = "";
		rank = 1;
		needsTurn = false;
		topSpeedBase = 0;
		horseIndex = index;
		topSpeedBase = 0;
		// Only types 3, 4 and 5 set staminaRate, staminaPeriod and maxSpeed. Example: index 2 in
		// league 1 gives 36 + 1*2 = 38.
		if (this.horseType == 3) {
			staminaRate = 2;
			topSpeedBase = maxSpeed = (short) (speedTable[0][index - 1][2] + GameCore.currentLeague
					* 2);
			staminaPeriod = 5;
		} else if (this.horseType == 4) {
			staminaRate = 2;
			topSpeedBase = maxSpeed = (short) (speedTable[0][index - 1][2] + GameCore.currentLeague
					* 2);
			staminaPeriod = 3;
		} else if (this.horseType == 5) {
			staminaRate = 1;
			topSpeedBase = maxSpeed = (short) (speedTable[0][index - 1][2] + GameCore.currentLeague
					* 2);
			staminaPeriod = 1;
		}
		// With maxSpeed 38 the levels become 34, 36 and 38, which update picks from at random.
		lowSpeed = (short) (maxSpeed - 4);
		midSpeed = (short) (maxSpeed - 2);
		highSpeed = maxSpeed;
		if (index == 1)
			name = "Shane";
		else if (index == 2)
			name = "John";
		else if (index == 3)
			name = "Brett";
		reset();
	}

	public void reset() {
		accelerating = true;
		decelerating = false;
		screenX = 0;
		screenY = 0;
	}

	/**
	 * Turns the finishing place into points 9, 6, 3 or 0 and adds them to this horse's slot in
	 * race.horseScores; other places keep the earlier prize. update calls this when the horse
	 * finishes its final lap.
	 */
	public void payOut() {
		if (finishPlace == 1)
			prize = 9;
		else if (finishPlace == 2)
			prize = 6;
		else if (finishPlace == 3)
			prize = 3;
		else if (finishPlace == 4)
			prize = 0;
		race.horseScores[horseIndex - 1] += prize;
	}

	/**
	 * Same place-to-points table as payOut; finishRace calls this one.
	 */
	public void awardPrize() {
		if (finishPlace == 1)
			prize = 9;
		else if (finishPlace == 2)
			prize = 6;
		else if (finishPlace == 3)
			prize = 3;
		else if (finishPlace == 4)
			prize = 0;
		race.horseScores[horseIndex - 1] += prize;
	}

	/**
	 * Per-frame step. Race logic stops once raceDone is set, but the needsTurn window and the
	 * slope speed cap below still run.
	 */
	public void update() {
		if (race.frameCounter % 10 == 0)
			frameCounter++;
		if (!raceDone) {
			// Outside the on-screen range the horse is parked at 1000,1000 and moves on its own.
			// Example at speed 30: fraction goes 30, 60→10 (+1 row), 40, 70→20 (+1 row), so 2 rows
			// in 4 frames, and never more than one row per frame.
			if (trackPos < 91 || trackPos >= 203) {
				screenX = 1000;
				screenY = 1000;
				racing = true;
				collisionArmed = true;
				fraction += speed;
				if (fraction >= 50 && speed != 0) {
					fraction -= 50;
					distance++;
				}
			} else {
				// On screen, distance follows the player; wrapping past the track end also pushes
				// trackPos to 204, out of the on-screen range.
				distance = (short) (race.progress + spread);
				if (distance >= race.trackLength) {
					distance -= race.trackLength;
					trackPos = 204;
				}
			}
			if (distance < 0)
				distance = (short) (race.trackLength + distance);
			// A lap counts only after needsTurn was set near the end of the track, and then
			// distance reaches the start zone (3 to 100) or passes trackLength+2. On the last lap
			// the place comes from race.placeCounter, which is then advanced for the next
			// finisher.
			if (((distance - 3 >= race.trackLength - 1 || (distance - 3 >= 0 && distance <= 100))) && needsTurn) {
				needsTurn = false;
				distance = 0;
				lapMinutes[resultCount] = race.clockMin;
				lapSeconds[resultCount] = race.clockSec;
				lapHundredths[resultCount] = race.clockHund;
				if (resultCount < GameCore.lapCount)
					resultCount++;
				if (resultCount >= GameCore.lapCount) {
					finishPlace = race.placeCounter;
					race.placeCounter++;
					finishMinutes = race.clockMin;
					finishSeconds = race.clockSec;
					finishHundredths = race.clockHund;
					payOut();
					raceDone = true;
				}
			}
			// Example with staminaRate 2: speed rises by 1 on every even frame, never below
			// minSpeed 25 while accelerating. When slowing down, a speed under minSpeed drops
			// straight to 0.
			if (accelerating && race.frameCounter % staminaRate == 0)
				speed++;
			if (accelerating && speed < minSpeed)
				speed = minSpeed;
			if (decelerating && race.frameCounter % staminaPeriod == 0)
				speed--;
			if (decelerating && speed < minSpeed)
				speed = 0;
			if (speed > maxSpeed)
				speed = maxSpeed;
			if (speed < 0)
				speed = 0;
			// The step grows with the speed gap to the player, and bonus counts in full for gaps
			// of 25 and up. Example: a gap of 22 with bonus 4 gives 10 + 2 = 12. Equal speeds
			// leave it at 0.
			short trackStep = 0;
			if (Math.abs(speed - race.speed) >= 45)
				trackStep = (short) (30 + bonus);
			else if (Math.abs(speed - race.speed) >= 40)
				trackStep = (short) (25 + bonus);
			else if (Math.abs(speed - race.speed) >= 35)
				trackStep = (short) (20 + bonus);
			else if (Math.abs(speed - race.speed) >= 30)
				trackStep = (short) (18 + bonus);
			else if (Math.abs(speed - race.speed) >= 25)
				trackStep = (short) (15 + bonus);
			else if (Math.abs(speed - race.speed) >= 20)
				trackStep = (short) (10 + bonus / 2);
			else if (Math.abs(speed - race.speed) >= 15)
				trackStep = (short) (6 + bonus / 2);
			else if (Math.abs(speed - race.speed) >= 10)
				trackStep = (short) (4 + bonus / 2);
			else if (Math.abs(speed - race.speed) >= 5)
				trackStep = (short) (3 + bonus / 2);
			else if (Math.abs(speed - race.speed) > 0)
				trackStep = (short) (2 + bonus / 2);
			// Only within 0 to 17 rows ahead of the player does trackPos move: up if this horse is
			// faster, down if slower.
			if (distance >= race.progress
					&& distance <= (race.progress + 17)) {
				if (speed > race.speed)
					trackPos += trackStep;
				else if (speed < race.speed)
					trackPos -= trackStep;
				if (trackPos > 204 && collisionArmed) {
					short playerSpeed = race.speed;
				}
			}
			// Level with the player, the horse snaps to 90, just below the on-screen range.
			if (race.progress == distance && collisionArmed) {
				collisionArmed = false;
				trackPos = 90;
			}
			// Between 11 and 15 rows ahead, it snaps to 204, above the on-screen range.
			if (distance > race.progress + 10
					&& distance < race.progress + 16 && collisionArmed) {
				collisionArmed = false;
				trackPos = 204;
			}
			// Picks, with even odds, one of the two lanes other than the number in
			// carSprite.edgeZone; edgeZone 1 gives lane 0 or 2.
			if (trackPos < 0) {
				if (race.carSprite.edgeZone == 1)
					if (nextRandom(10) < 5)
						lane = 0;
					else
						lane = 2;
				else if (race.carSprite.edgeZone == 2)
					if (nextRandom(10) < 5)
						lane = 1;
					else
						lane = 0;
				else if (race.carSprite.edgeZone == 0)
					if (nextRandom(10) < 5)
						lane = 1;
					else
						lane = 2;
			}
			super.setPosition(x, y);
			// Bands 3 to 6 use the scaled size from updateStanding; others use a fixed 65 by 52
			// box.
			if (standingBand > 2 && standingBand < 7) {
				boundsWidth = width;
				boundsHeight = height;
			} else {
				boundsWidth = 65;
				boundsHeight = 52;
			}
			surface = race.palette;
			// On the first curved row the speed drops by |curve|/2 for type 5, 3*|curve| for type
			// 4, and 6*|curve| (zone 1) or 8*|curve| (zones 0, 2, 3, 4) for type 3. Example: curve
			// -2 and type 4 costs 6. Zones outside 0 to 4 give no penalty.
			if (race.trackZone == 1)
			{
				if (Math.abs(race.rowCurve[distance]) > 0 && slopeReady
						&& !slopeIgnored) {
					if (horseType == 5)
						speed -= Math.abs(race.rowCurve[distance] / 2) * 1;
					else if (horseType == 4)
						speed -= Math.abs(race.rowCurve[distance]) * 3;
					else if (horseType == 3)
						speed -= Math.abs(race.rowCurve[distance]) * 6;
					slopeReady = false;
				} else if (race.rowCurve[distance] == 0)
					slopeReady = true;
			} else if (race.trackZone == 0) {
				if (Math.abs(race.rowCurve[distance]) > 0 && slopeReady
						&& !slopeIgnored) {
					if (horseType == 5)
						speed -= Math.abs(race.rowCurve[distance] / 2) * 1;
					else if (horseType == 4)
						speed -= Math.abs(race.rowCurve[distance]) * 3;
					else if (horseType == 3)
						speed -= Math.abs(race.rowCurve[distance]) * 8;
					slopeReady = false;
				} else if (race.rowCurve[distance] == 0)
					slopeReady = true;
			} else if (race.trackZone == 2) {
				if (Math.abs(race.rowCurve[distance]) > 0 && slopeReady
						&& !slopeIgnored) {
					if (horseType == 5)
						speed -= Math.abs(race.rowCurve[distance] / 2) * 1;
					else if (horseType == 4)
						speed -= Math.abs(race.rowCurve[distance]) * 3;
					else if (horseType == 3)
						speed -= Math.abs(race.rowCurve[distance]) * 8;
					slopeReady = false;
				} else if (race.rowCurve[distance] == 0)
					slopeReady = true;
			} else if (race.trackZone == 3) {
				if (Math.abs(race.rowCurve[distance]) > 0 && slopeReady
						&& !slopeIgnored) {
					if (horseType == 5)
						speed -= Math.abs(race.rowCurve[distance] / 2) * 1;
					else if (horseType == 4)
						speed -= Math.abs(race.rowCurve[distance]) * 3;
					else if (horseType == 3)
						speed -= Math.abs(race.rowCurve[distance]) * 8;
					slopeReady = false;
				} else if (race.rowCurve[distance] == 0)
					slopeReady = true;
			} else if (race.trackZone == 4) {
				if (Math.abs(race.rowCurve[distance]) > 0 && slopeReady
						&& !slopeIgnored) {
					if (horseType == 5)
						speed -= Math.abs(race.rowCurve[distance] / 2) * 1;
					else if (horseType == 4)
						speed -= Math.abs(race.rowCurve[distance]) * 3;
					else if (horseType == 3)
						speed -= Math.abs(race.rowCurve[distance]) * 8;
					slopeReady = false;
				} else if (race.rowCurve[distance] == 0)
					slopeReady = true;
			}
			if (speed < 0)
				speed = 0;
			int lagLimit = 0;
			if (horseType == 5)
				lagLimit = 5;
			else if (horseType == 4)
				lagLimit = 5;
			else if (horseType == 3)
				lagLimit = 7;
			// near or ahead of the player: pick a new top speed now and then;
			// far behind: run at the highest speed
			if (distance > race.progress - lagLimit && frameCounter >= 5) {
				frameCounter = 0;
				// Roll 0..24: 9 values (0-2, 12-17) give lowSpeed, 6 values (4-9) give midSpeed,
				// and the other 10 give highSpeed.
				int choice = nextRandom(25);
				if (choice < 3 || (choice >= 12 && choice < 18))
					maxSpeed = lowSpeed;
				else if (choice > 3 && choice < 10)
					maxSpeed = midSpeed;
				else
					maxSpeed = highSpeed;
			} else if (distance <= race.progress - lagLimit) {
				// A type 5 horse that fell far behind gets a top speed 2 above its high level. Its
				// speed is set one higher still, and the clamp on the next frame pulls it back.
				if (horseType == 5) {
					maxSpeed = (short) (highSpeed + 2);
					speed = (short) (maxSpeed + 1);
				} else
					maxSpeed = highSpeed;
			}
		}
		// Arms the lap check for the 11 rows from trackLength-100 to trackLength-90.
		if ((distance >= race.trackLength - 100)
				&& (distance <= race.trackLength - 90))
			needsTurn = true;
		// The height of the player's current row overrides the random top speed. Example: base 38
		// gives 36 where the height is negative and 40 where it is positive; a height of 0 changes
		// nothing.
		if (race.rowHeight[race.progress] < 0)
			maxSpeed = (short) (topSpeedBase - 2);
		else if (race.rowHeight[race.progress] > 0)
			maxSpeed = (short) (topSpeedBase + 2);
	}

	/**
	 * Absolute value of the remainder, so for a positive modulo the result is 0..modulo-1.
	 */
	public int nextRandom(int modulo) {
		short result = (short) (random.nextInt() % modulo);
		result = (short) Math.abs(result);
		return result;
	}

	/**
	 * Fixed result by type: 5 places second, 4 third and 3 fourth, with times offset from
	 * race.totalMin/Sec/Hund.
	 */
	public void finishRace() {
		if (horseType == 5) {
			finishPlace = 2;
			finishMinutes = race.totalMin;
			// Adds one second per row still to run, and at least one. Example: totalSec 40,
			// trackLength 500, distance 480 gives 40 + 23 = 63.
			finishSeconds = (short) (race.totalSec + ((race.trackLength + 3) - distance));
			if (finishSeconds - race.totalSec < 1)
				finishSeconds = (short) (race.totalSec + 1);
			finishHundredths = (short) (race.totalHund + 10);
		} else if (horseType == 4) {
			finishPlace = 3;
			finishMinutes = race.totalMin;
			finishSeconds = (short) (race.totalSec + 10);
			finishHundredths = (short) (race.totalHund + 10);
		} else if (horseType == 3) {
			finishPlace = 4;
			finishMinutes = (short) (race.totalMin + 1);
			finishSeconds = race.totalSec;
			finishHundredths = (short) (race.totalHund + 10);
		}
		raceDone = true;
		// Carries and points apply only if the horse has not finished every lap. Each chain of
		// checks carries up to five overflows. Example: 63 seconds becomes 1 more minute and 3
		// seconds.
		if (resultCount < GameCore.lapCount) {
			if (finishHundredths >= 100) {
				finishHundredths -= 100;
				finishSeconds++;
			}
			if (finishHundredths >= 100) {
				finishHundredths -= 100;
				finishSeconds++;
			}
			if (finishHundredths >= 100) {
				finishHundredths -= 100;
				finishSeconds++;
			}
			if (finishHundredths >= 100) {
				finishHundredths -= 100;
				finishSeconds++;
			}
			if (finishHundredths >= 100) {
				finishHundredths -= 100;
				finishSeconds++;
			}
			if (finishSeconds >= 60) {
				finishMinutes++;
				finishSeconds -= 60;
			}
			if (finishSeconds >= 60) {
				finishMinutes++;
				finishSeconds -= 60;
			}
			if (finishSeconds >= 60) {
				finishMinutes++;
				finishSeconds -= 60;
			}
			if (finishSeconds >= 60) {
				finishMinutes++;
				finishSeconds -= 60;
			}
			if (finishSeconds >= 60) {
				finishMinutes++;
				finishSeconds -= 60;
			}
			awardPrize();

		}
	}

	/**
	 * Sets standingBand to the last band whose inclusive range holds trackPos. Example: 185 gives
	 * band 2 (182..192), and 150 gives band 1 because the later match wins. Values outside 0..204
	 * keep the previous band.
	 */
	public void updateStanding() {
		short bandStart = 0;
		for (short i = 0; i < bandLimits.length; i++) {
			if (trackPos >= bandStart && trackPos <= bandLimits[i]) {
				standingBand = (byte) i;
			}
			bandStart = bandLimits[i];
		}
		if (bandStart == 0)
			standingBand = 6;
		// Every band except the first is drawn 5 pixels below screenY.
		if (standingBand > 0)
			y = (short) (screenY + 5);
		else
			y = screenY;
		// Boss races read their sizes from the current league's row.
		if (!GameCore.bossRace) {
			width = standingWidths[standingBand];
			height = standingHeights[standingBand];
		} else {
			width = raceWidths[GameCore.currentLeague][standingBand];
			height = raceHeights[GameCore.currentLeague][standingBand];
		}
	}

	/**
	 * Code 0 maps to lane 2; codes 1 and 2 map to lane 0; any other code keeps the lane.
	 */
	public void setLane(short laneCode) {
		if (laneCode == 0)
			lane = 2;
		else if (laneCode == 2)
			lane = 0;
		else if (laneCode == 1)
			lane = 0;
	}

	public void paint(Graphics g) {
		// Draws only when both screen coordinates are nonzero and the horse is 0 to 8 rows ahead
		// of the player.
		if (screenX != 0 && screenY != 0 && distance >= race.progress
				&& distance <= race.progress + 8) {
			// Clips to the sprite box so only this band's frame from the image strip shows; the
			// anchor 20 is TOP|LEFT.
			g.setClip(x, y, width, height);
			g.clipRect(x, y, width, height);
			g.clipRect(x, y, width, height);
			if (!GameCore.bossRace) {
				if (horseIndex == 1)
					g.drawImage(race.opponentImage1, x - imageOffsetX[standingBand],
							y - imageOffsetY[standingBand], 20);
				else if (horseIndex == 2)
					g.drawImage(race.opponentImage2, x - imageOffsetX[standingBand],
							y - imageOffsetY[standingBand], 20);
				else if (horseIndex == 3)
					g.drawImage(race.opponentImage3,
							x - imageOffsetX[standingBand],
							y - imageOffsetY[standingBand], 20);
			} else if (horseIndex == 1) {
				// In boss races only horse 1 is drawn, with the image and horizontal offsets for
				// the current league.
				switch (GameCore.currentLeague) {
				case 0: {
					g.drawImage(race.bossImage0,
							x - skinOffsetX0[standingBand],
							y - imageOffsetY[standingBand], 20);
					break;
				}
				case 1: {
					g.drawImage(race.bossImage1,
							x - skinOffsetX1[standingBand],
							y - imageOffsetY[standingBand], 20);
					break;
				}
				case 2: {
					g.drawImage(race.bossImage2,
							x - skinOffsetX2[standingBand],
							y - imageOffsetY[standingBand], 20);
					break;
				}
				case 3: {
					g.drawImage(race.bossImage3,
							x - skinOffsetX3[standingBand],
							y - imageOffsetY[standingBand], 20);
					break;
				}
				case 4: {
					g.drawImage(race.bossImage4,
							x - skinOffsetX4[standingBand],
							y - imageOffsetY[standingBand], 20);
					break;
				}
				default:
					break;
				}
			}
			// Restores the full-screen clip for whatever is drawn next.
			g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		}
	}
}
