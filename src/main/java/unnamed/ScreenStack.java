/*
 * Keeps a fixed array of GameScreen slots and switches the active one. A switch requested through
 * setPendingIndex or setPending is carried out only inside paint; while it waits, key, suspend and
 * resume events are dropped. A per-screen timer also runs from paint: once alarmTime has passed,
 * paint draws the overlay. If the screen repeats, paint also draws the screen itself and rearms
 * the deadline from state.delay. allocate must be called first; until then every method returns at
 * once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScreenStack {
  private GameScreen[] list;

  private int activeIdx;

  private int pendingIdx;

  private boolean pendingReset;
  /**
   * paint checks this before any pending switch, and when set re-enters the active screen instead.
   */
  private boolean recreate;

  /**
   * -1 means no tick is scheduled.
   */
  private long alarmTime;
  int lastKey;

  public ScreenStack() {
    list = null;
    activeIdx = -1;
    pendingIdx = -1;
    pendingReset = false;
    recreate = false;
    alarmTime = -1L;
    lastKey = -1;
  }

  public void allocate(int size, Object sharedData) {
    if (list == null) {
      // Only the first call takes effect. It publishes this stack and the shared data through
      // GameScreen statics.
      GameScreen.screenStack = this;
      GameScreen.sharedData = sharedData;

      list = new GameScreen[size];
    }
  }

  public void setSlot(int idx, GameScreen screen, ScreenFlags flags) {
    if (list == null || screen == null || idx < 0 || idx >= list.length) {
      return;
    }

    // Placing the same screen again is a no-op. A different screen replaces the slot's previous
    // occupant, which is destroyed.
    if (screen.equals(list[idx])) {
      return;
    }

    screen.slotIndex = idx;

    if (list[idx] != null) {
      list[idx].destroy();
      list[idx] = null;
    }

    list[idx] = screen;

    if (flags != null) {
      screen.state.copyFrom(flags);
    }
  }

  public void setPendingIndex(int idx, boolean reset) {
    pendingIdx = idx;
    pendingReset = reset;
  }

  public int getCurrentIndex() {
    return (list == null || activeIdx < 0)
        ? -1 : activeIdx;
  }

  void setPending(int idx, boolean reset) {
    pendingIdx = idx;
    pendingReset = reset;
  }

  public void keyPressed(int key) {
    if (list == null) {
      return;
    }

    if (pendingIdx >= 0) {
      return;
    }

    if (activeIdx < 0) {
      return;
    }
    if (list[activeIdx] == null) {
      return;
    }

    lastKey = key;
    // The shift distance is taken mod 32, so key 16 sets bit 0 and key 20 sets bit 4. Codes
    // outside 16..47 alias onto other bits.
    list[activeIdx].heldKeys |= 1 << key - 16;
    list[activeIdx].onKeyEvent(key);
  }

  public void keyReleased(int key) {
    if (list == null) {
      return;
    }

    if (pendingIdx >= 0) {
      return;
    }

    if (activeIdx < 0) {
      return;
    }
    if (list[activeIdx] == null) {
      return;
    }

    list[activeIdx].heldKeys &= ~ (1 << key - 16);
    list[activeIdx].onKeyReleased(key);
  }

  public void suspend() {
    if (list == null) {
      return;
    }

    if (pendingIdx >= 0) {
      return;
    }

    if (activeIdx < 0) {
      return;
    }
    if (list[activeIdx] == null) {
      return;
    }

    cancelTimer();
    list[activeIdx].onLeave(true);
  }

  public void resume() {
    if (list == null) {
      return;
    }

    if (pendingIdx >= 0) {
      return;
    }

    if (activeIdx < 0) {
      return;
    }
    if (list[activeIdx] == null) {
      return;
    }

    list[activeIdx].onEnter(true);
    if (list[activeIdx].state.resetKeysOnEnter) {
      list[activeIdx].heldKeys = 0;
      list[activeIdx].visible = true;
    }

    if (list[activeIdx].state.tickOnResume) {
      startTimer();
    }
  }

  public void paint(Graphics g) {
    if (list == null) {
      return;
    }

    if (recreate) {
      if (pendingIdx < 0 && activeIdx >= 0 && list[activeIdx] != null) {
        list[activeIdx].onEnter(true);
        if (list[activeIdx].state.resetKeysOnEnter) {
          list[activeIdx].heldKeys = 0;
          list[activeIdx].visible = true;
        }

        if (list[activeIdx].state.tickOnResume) {
          list[activeIdx].paintScreen(g);
          startTimer();
        }
      }

      recreate = false;
    }
    else if (pendingIdx >= 0) {
      cancelTimer();

      if (activeIdx >= 0 && list[activeIdx] != null) {
        if (list[activeIdx].state.notifyOnSwitch) {
          list[activeIdx].onLeave(false);
        }

        if (list[activeIdx].state.destroyOnLeave) {
          list[activeIdx].destroy();
          list[activeIdx] = null;
        }
      }

      // If the target slot is out of range or empty, the request is dropped and activeIdx keeps
      // its old value.
      if (pendingIdx < list.length && list[pendingIdx] != null) {
        list[pendingIdx].previousIndex = activeIdx;
        activeIdx = pendingIdx;

        if (list[pendingIdx].state.resetKeysOnEnter) {
          list[pendingIdx].heldKeys = 0;
          list[pendingIdx].visible = true;
        }

        if (list[pendingIdx].state.notifyOnSwitch) {
          list[pendingIdx].onEnter(false);
        }

        // With pendingReset, the new screen paints at once and its timer starts. Without it, no
        // tick runs until resume or recreate starts one.
        if (pendingReset) {
          list[pendingIdx].paintScreen(g);
          startTimer();
        }
      }

      pendingIdx = -1;
    }
    else if (activeIdx >= 0 && alarmTime >= 0L) {
      long now = System.currentTimeMillis();
      // Comparing a difference fires strictly after the deadline: with delay 50 armed at time T,
      // the first paint after T + 50 ticks. Nothing here schedules repaints, so ticks happen only
      // as often as paint is called.
      if (alarmTime - now < 0L) {
        list[activeIdx].paintOverlay(g);

        if (list[activeIdx].state.repeatTick) {
          list[activeIdx].paintScreen(g);
          startTimer();
        }
        else {
          cancelTimer();
        }

        if (list[activeIdx].visible) {
          list[activeIdx].onShow();
        }
      }
    }
  }

  private void startTimer() {
    alarmTime = System.currentTimeMillis() + list[activeIdx].state.delay;
  }

  private void cancelTimer() {
    alarmTime = -1L;
  }
}
