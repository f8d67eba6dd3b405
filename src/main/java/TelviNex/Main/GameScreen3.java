/*
 * Runs the in-flight game screen. Each tick turns wall-clock time into a frame delta. While input
 * is locked, the frame goes to a single open overlay. Otherwise tick runs the exit, jump, station,
 * hint, task, docking, flight-control and rendering steps. handleKey sends discrete key codes to
 * whichever overlay or mode is active. initialize builds the level, the player, a camera rig
 * (viewport, spring camera and IK solver under one scene node) and the world controller, and
 * release tears them down. The flags inputLocked, quickMenuOpen, eventOpen, infoDialogOpen,
 * actionMenuOpen, messageOpen and transitionActive are shared: tick and its check methods set them
 * and choose what to draw, and handleKey clears them as keys close each overlay. The jump is
 * startJump followed by updateJump on every frame until updateJump changes the screen.
 */
package TelviNex.Main;

import TelviNex.ActionMenu;
import TelviNex.Camera;
import TelviNex.Clock;
import TelviNex.Dialog;
import TelviNex.Entity;
import TelviNex.Factory;
import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.HudPanel;
import TelviNex.IkSolver;
import TelviNex.Item;
import TelviNex.Loader2;
import TelviNex.Loot;
import TelviNex.MedalRegistry;
import TelviNex.MenuRenderer;
import TelviNex.MessageBox;
import TelviNex.MessagePopup;
import TelviNex.Renderable;
import TelviNex.SceneNode2;
import TelviNex.Screen;
import TelviNex.Beacon;
import TelviNex.SpaceLevel;
import TelviNex.SpatialUtil;
import TelviNex.SpringCamera;
import TelviNex.Static;
import TelviNex.TargetHud;
import TelviNex.TextRenderer;
import TelviNex.Vector3;
import TelviNex.WaveSpawner;
import TelviNex.WorldController;

/**
 * Main in-flight gameplay screen. Runs the space flight simulation, the HUD,
 * the in-flight dialogs and menus, and switches to the other screens when the
 * player docks, leaves or dies.
 */
public final class GameScreen3 extends Screen
{
    static {
      // Runs once when the class loads, before initStatics.
      Static.regClass(6);

      initStatics();
    }

    /**
     * Wall-clock milliseconds read at the start of the current tick.
     */
    private long frameTime;
    private long lastFrameTime;
    /**
     * Milliseconds between the last two ticks; most callees receive it cast to int.
     */
    private long frameDelta;
    /**
     * Milliseconds since the last reset. The pause menu uses it to limit held-key cursor moves to
     * one per 150 ms; onResume, checkAimedStations and closing the info dialog reset it to 0.
     */
    private long tickAccumulator;
    private long elapsedTotal;
    /**
     * Result of worldController.update each frame. While true, player input is disabled, idle time
     * stops accruing and flight keys are ignored; startJump also sets it.
     */
    private boolean waiting;
    /**
     * 0 while the spring camera is attached to the level, 1 after WorldController.switchView; key
     * 131072 flips it when setAltMode returns false.
     */
    private int viewMode;
    private Clock playerUnit;
    private Camera viewport;
    /**
     * Scene node that parents the viewport, the IK solver and the spring camera; updateSystems
     * refreshes it before each 3D frame.
     */
    private SceneNode2 cameraRig;
    private SpringCamera springCamera;
    private IkSolver cameraController;
    /**
     * Set true near the end of initialize and false in release. tick and handleKey return at once
     * while it is false.
     */
    private boolean active;
    /**
     * Milliseconds accrued while input is unlocked and waiting is false. Past 5000 it gates the
     * info dialog, task and time-limit checks, and checkStateTriggers then resets it. Those checks
     * therefore come in cycles of roughly 5 s of unlocked play.
     */
    private long idleTime;
    /**
     * True at tutorial stage 0. While true, tick calls playerUnit.fire with mode 0 on every frame;
     * key 512 toggles it, and drawHud receives it.
     */
    private boolean firstRun;

    /**
     * Value passed to setFieldOfView while the player runs: 750 plus 150 per unit of speed.
     */
    private int cameraDistance;
    /**
     * Main mode switch. While true, tick only serves overlays and handleKey only routes keys to
     * them; world time, idle time and game time stop.
     */
    private boolean inputLocked;
    private boolean infoDialogOpen;
    private boolean gameOver;
    private HudPanel hudPanel;
    private SpaceLevel level;
    private WorldController worldController;
    private TargetHud hudController;
    private MessagePopup messagePopup;
    private PauseMenu pauseMenu;
    private Dialog infoDialog;
    private Dialog eventDialog;
    /**
     * Galaxy map overlay used at gates; created on demand and released when handleKey sees it
     * close.
     */
    private GalaxyMapScreen transitionOverlay;
    private ActionMenu actionMenu;
    private MessageBox messageBox;
    private boolean messageOpen;
    private boolean pendingReset;
    private boolean transitionActive;
    private boolean actionMenuOpen;
    /**
     * Set by checkAimedStations from the secondary-station hit test; handleKey reads it when the
     * galaxy overlay closes.
     */
    private boolean atGate;
    private boolean atStation;
    private boolean warned;
    private boolean eventOpen;
    private boolean altMode;
    private boolean quickMenuOpen;
    /**
     * Held-key bitmask from the latest tick, read by the movement checks and by playerUnit.render.
     */
    private int inputState;
    /**
     * Set by startJump; from then on updateJump drives every frame and the stop key is refused.
     */
    private boolean sequenceStarted;
    /**
     * Chooses between the two jump styles: true follows the jump effect ahead of the player, false
     * flies to the beacon at station index 1.
     */
    private boolean driveJump;
    /**
     * Set on the first impact frame of a drive jump, so the effect's layer and flags change only
     * once.
     */
    private boolean jumpEntered;
    /**
     * Effect created by startJump for drive jumps; updateSystems adds it to the renderer each
     * frame while it exists.
     */
    private Renderable jumpEffect;

    private boolean contractEndShown;

  /**
   * Target point of the jump, replaced by the vector each transform call returns and shifted in
   * place by startJump.
   */
  private Vector3 jumpTarget;
  /**
   * Only clearStatics touches it here, setting it back to 0.
   */
  public static int clearCount;

  /**
   * Allocated up front so startJump and updateJump always have a vector to pass in. Both
   * store the vector each transform call returns.
   */
  public GameScreen3()
  {
    this.jumpTarget = new Vector3();
  }

  /**
   * Releases the level, dialogs, HUD images, pause menu, jump effect and camera links, then drops
   * the references and clears active. Afterwards tick and handleKey do nothing until initialize
   * runs again. hudPanel loses its images but keeps its reference, and initialize replaces it with
   * a new panel.
   */
  @Override
  public void release()
  {
    if(this.playerUnit != null)
    {
      this.playerUnit.detach();
    }

    this.playerUnit = null;

    if(this.transitionOverlay != null)
    {
      this.transitionOverlay.releaseScene();
    }

    this.transitionOverlay = null;

    if(this.infoDialog != null)
    {
      this.infoDialog.dispose();
    }

    this.infoDialog = null;
    this.viewport = null;

    if(this.level != null)
      this.level.dispose();

    this.level = null;
    if(this.hudController != null)
      this.hudController.release();

    this.hudController = null;

    if(this.messagePopup != null)
      this.messagePopup.clearItems();

    this.messagePopup = null;

    if(this.hudPanel != null)
      this.hudPanel.releaseImages();

    if(this.pauseMenu != null)
    {
      this.pauseMenu.dispose();
    }

    if(jumpEffect != null)
    {
      jumpEffect.release();
      jumpEffect = null;
    }

    if(this.springCamera != null)
    {
      // springCamera itself is not set to null here, so its links to the player body and viewport
      // are cleared instead.
      this.springCamera.setSource(null);
      this.springCamera.setTarget(null);
    }
    this.cameraRig = null;
    this.viewport = null;
    this.pauseMenu = null;
    this.worldController = null;
    active = false;
    actionMenu = null;
    // Requests a collection after the large references are dropped; the JVM may ignore the
    // request.
    System.gc();
  }

    /**
     * Builds and wires all flight objects from the level, restores carried-over stats, resets
     * every overlay flag and starts the location music. If loadLevel fails, the method stops
     * before any of this, and this call does not set active.
     */
    @Override
  public void initialize()
  {
    // An existing level is reused; only the first initialize creates one.
    if(level == null)
      level = new SpaceLevel();

      GameScreen.activeCount = 2;

      // On failure the screen keeps whatever player, camera and flags it already had.
      if(!level.loadLevel())
      {
        return;
      }

      this.playerUnit = level.getWorld();
      this.hudPanel = new HudPanel();
      this.messagePopup = new MessagePopup();
      this.messagePopup.setItems(level.getDialogue());
      // The 750 here equals the value tick passes to setFieldOfView when the player's speed is
      // zero.
      this.viewport = Camera.create(Globals.screenWidth, Globals.screenHeight, 750, 500, 32000);
      this.cameraRig = new SceneNode2();
      this.cameraRig.addChild(viewport);

      Globals.renderer.setCamera(viewport);

      // The spring camera follows the player body during normal flight. The IK solver starts
      // disabled and is only switched on by startJump.
      this.springCamera = new SpringCamera(playerUnit.body, viewport);
      this.cameraController = new IkSolver(playerUnit.body, viewport);
      cameraController.setEnabled(false);
      this.cameraRig.addChild(this.cameraController);
      this.cameraRig.addChild(springCamera);

      this.hudController = new TargetHud(level);
      // The world controller receives both camera controllers, so its update and view switching
      // work on the same objects the rig refreshes.
      this.worldController = new WorldController(springCamera, cameraController, level, hudPanel, hudController);

      // WorldController.attach is the same call that key 131072 uses to return to view mode 0.
      WorldController.attach(springCamera, level); playerUnit.attachCameras(springCamera, cameraController);
      firstRun = (GameState.getTutorialStage() == 0);
      gameOver = false; viewMode = 0; inputLocked = false;
      waiting = false; idleTime = 0; actionMenuOpen = false; infoDialogOpen = false;
      messageOpen = false; pendingReset = false;
      frameTime = System.currentTimeMillis();
      lastFrameTime = System.currentTimeMillis();

      // A negative GameState value means nothing was carried over, so the level's own stat is
      // kept. For example, currentHp -1 leaves the loaded hp, while currentHp 40 sets it to 40.
      if(GameState.currentHp >= 0)
        playerUnit.stats.setHp(GameState.currentHp);
      if(GameState.maxHp >= 0)
        playerUnit.stats.setMaxHp(GameState.maxHp);
      if(GameState.currentMp >= 0)
        playerUnit.stats.setMp(GameState.currentMp);

      // After the update, the GameState copies are read back from GameState.getPlayer() so that
      // both sides agree before flight starts.
      playerUnit.update();
      GameState.currentHp = GameState.getPlayer().getHp();
      GameState.maxHp = GameState.getPlayer().getMaxHp();
      GameState.currentMp = GameState.getPlayer().getMp();


      // Without a ready hero, launchStation records the current hero's index. Docking and the
      // quick-menu jump later turn it back into a cell with SpatialUtil.getCell.
      if(!GameState.isHeroReady())
        GameState.launchStation = GameState.getHero().getIndex();

      eventOpen = false; transitionActive = false; atGate = false; atStation = false;
      MenuRenderer.setForceHighlight(false);

      System.gc();

      // The timestamps are taken again after setup and System.gc, so the first tick's delta does
      // not include loading time.
      frameTime = System.currentTimeMillis();
      lastFrameTime = System.currentTimeMillis();
      idleTime = 0L;
      active = true; altMode = false; quickMenuOpen = false; sequenceStarted = false;
      driveJump = false; jumpEntered = false; contractEndShown = false; warned = false;

      // Carries the player's map flag into the freshly loaded world.
      if(GameState.getPlayer().hasFlag(Globals.mapFlag)) {
          level.getWorld().markFlag(Globals.mapFlag);
      }

      // Below tutorial stage 2 the flow always leaves for screen 5. Above stage 3 the current
      // location type picks the screen; the void has none. Stages 2 and 3, and unmatched types,
      // stay here.
      if(GameState.getTutorialStage() < 2)
      {
          Globals.sound.playMusic(5);
          return;
      } else if(GameState.getTutorialStage() > 3 && !GameState.isHeroReady())
      {
          // In these branches the location type only selects a music track number, and each branch
          // returns; no screen is set here.
          if(GameState.getCurrentLocation().getType() == 3)
          {
              Globals.sound.playMusic(6);
              return;
          } else if(GameState.getCurrentLocation().getType() == 0)
          {
              Globals.sound.playMusic(8);
              return;
          } else if(GameState.getCurrentLocation().getType() == 1)
          {
              Globals.sound.playMusic(10);
              return;
          } else if(GameState.getCurrentLocation().getType() == 2)
          {
             Globals.sound.playMusic(4);
             return;
          }
      }
      return;
  }

    /**
     * Reports active: false after release and until an initialize call finishes its setup.
     */
    @Override
  public boolean isRunning()
  {
    return active;
  }

    /**
     * Runs one frame for the held-key bitmask. It updates the clocks, then either serves the
     * single open overlay or runs the exit, jump, station, hint, task, world, render, movement and
     * docking steps in that order. Several steps end the frame early with return, so the order
     * decides which one wins.
     */
    @Override
  public void tick(int keys)
  {
    this.inputState = keys;
    if(!active)
      return;

    // For example, lastFrameTime 1000 and a new reading of 1033 give a frameDelta of 33, which is
    // added to both running totals.
    frameTime = System.currentTimeMillis();
    frameDelta = frameTime - lastFrameTime;
    lastFrameTime = frameTime;
    elapsedTotal += frameDelta;
    tickAccumulator += frameDelta;

    // While input is locked, the world clock, idle time, game time and wingmenTimeLeft all stand
    // still, which pauses timed tutorial and wave logic.
    if(!this.inputLocked)
    {
        this.worldController.elapsed += frameDelta;
        if(!waiting)
            idleTime += frameDelta;
        GameState.addElapsedTime(frameDelta);
        MenuRenderer.advanceTimers((int)frameDelta);
        GameState.wingmenTimeLeft -= frameDelta;
    }

    if(!gameOver)
    {
        // While locked, exactly one overlay is updated per frame, in priority order: action menu,
        // message box, event dialog, quick menu, info dialog, then the pause menu.
        if(this.inputLocked)
        {
            // The pause menu only updates when no other overlay flag is set. With tickAccumulator
            // above 150 ms, held bit 0x2 or 0x40 moves its cursor once and the accumulator
            // restarts, so a held key repeats about six times a second.
            if((this.pauseMenu != null) && !quickMenuOpen && !infoDialogOpen && !actionMenuOpen &&
               !messageOpen && !eventOpen)
            {
                this.pauseMenu.update(keys, (int)frameDelta);
                if(tickAccumulator > 150L)
                {
                    tickAccumulator = 0L;
                    if((keys & 0x2) != 0)
                        this.pauseMenu.moveUp((int)frameDelta);
                    if((keys & 0x40) != 0)
                        this.pauseMenu.moveDown((int)frameDelta);
                }
            }

            // Checked again so nothing below runs once the screen is no longer active.
            if(!active)
                return;

            // On this path level.update is not called; renderPlain draws the scene while the world
            // stays where it is.
            level.renderPlain(frameDelta);

            playerUnit.setInputEnabled(!waiting);
            Globals.renderer3D.bindTarget(Globals.graphics);
            Globals.renderer.renderFrame();
            Globals.renderer3D.releaseTarget();

            if(actionMenuOpen)
            {
                actionMenu.render();
                return;
            }

            if(messageOpen)
            {
                messageBox.draw();
                return;
            }

            if(eventOpen)
            {
                eventDialog.update(keys, (int)frameDelta);

                if(transitionActive)
                    this.transitionOverlay.pan(0, (int)frameDelta);
                eventDialog.render();
                return;
            } else if(quickMenuOpen)
            {
                // elapsed does not advance while input is locked, so the remaining time shown
                // behind the quick menu stays fixed.
                hudPanel.drawHud(0, this.worldController.timeLimit - this.worldController.elapsed, playerUnit, firstRun);
                hudPanel.drawQuickMenu((int)frameDelta);
                return;
            } else if(infoDialogOpen)
            {
                // The unlocked branch above skips advanceTimers while locked, so the info dialog
                // advances the menu timers itself.
                MenuRenderer.advanceTimers((int)frameDelta);
                infoDialog.update(keys, (int)frameDelta);
                infoDialog.render(); return;
            }

            pauseMenu.draw();
            return;
        }

        // Leaving flight through the exit switches the hero to the cell of the HUD's current slot,
        // resets the level statics and saves hp, max hp and mp before changing to screen 2.
        if(playerUnit.isExiting())
        {
           GameState.switchHero(SpatialUtil.getCell(hudController.currentSlotIndex()));
           SpaceLevel.reset();
           GameState.currentHp = playerUnit.stats.getHp();
           GameState.maxHp = playerUnit.stats.getMaxHp();
           GameState.currentMp = playerUnit.stats.getMp();
           Globals.screenManager.setScreen(Globals.screens[2]);
           return;
        }

        // Once the jump sequence has started it owns the frame. It returns true only after it has
        // switched screens.
        if(sequenceStarted && updateJump())
          return;

        // With input unlocked, the galaxy overlay pans with the held keys; the event-dialog path
        // above pans it with 0 instead.
        if(transitionActive)
            this.transitionOverlay.pan(keys, (int)frameDelta);

        // Evaluation order matters: checkAimedStations updates atGate and atStation and may change
        // screens. It only runs when the world is complete or not yet started and no message box
        // is open.
        if(((this.worldController.isComplete()) || (!this.worldController.hasStarted())) && (!this.messageOpen) && ((this.checkAimedStations()) || (this.transitionActive)))
            return;

        // Tutorial hint dialogs, each shown only once
        if((this.eventDialog == null) && (this.worldController.elapsed > 5000L))
        {
            // Every hint here needs at least 5000 ms of world time, which only advances while
            // input is unlocked. The first matching hint opens the event dialog, locks input and
            // ends the frame, and later hints wait for following frames.
            if((!Globals.cargoFullHintShown) && (GameState.getPlayer().isCargoFull()))
            {
                this.eventDialog = new Dialog(Globals.strings.get(306));
                eventOpen = true;
                inputLocked = true;
                Globals.cargoFullHintShown = true;
                return;
            }
            if((!Globals.shieldsDownHintShown) && (GameState.getPlayer().isShieldDown()))
            {
                this.eventDialog = new Dialog(Globals.strings.get(304));
                eventOpen = true;
                inputLocked = true;
                Globals.shieldsDownHintShown = true;
                return;
            }
            if((!Globals.hullDamagedHintShown) && (GameState.getPlayer().isHullDamaged()))
            {
                this.eventDialog = new Dialog(Globals.strings.get(305));
                eventOpen = true;
                inputLocked = true;
                Globals.hullDamagedHintShown = true;
                return;
            }
            if((!Globals.autopilotHintShown) && (!this.playerUnit.isActive()) && (GameState.getTutorialStage() > 9))
            {
                this.eventDialog = new Dialog(Globals.strings.get(300));
                eventOpen = true;
                this.inputLocked = true;
                Globals.autopilotHintShown = true;
                return;
            }
            if(GameState.wingmenCaller != null)
            {
                if(!Globals.wingmenHintShown)
                {
                    this.inputLocked = true;
                    this.eventDialog = new Dialog(Globals.strings.get(320));
                    eventOpen = true;
                    Globals.wingmenHintShown = true;
                    return;
                }
                // contractEndShown is reset in initialize, so unlike the Globals hints this dialog
                // can show again on every entry into the screen.
                if((!this.contractEndShown) && (GameState.wingmenTimeLeft <= 0))
                {
                    this.inputLocked = true;
                    // The contract-end dialog is built from string 153, the first wingmen caller
                    // and the wingmen data.
                    this.eventDialog = new Dialog(Globals.strings.get(153), GameState.wingmenCaller[0], GameState.wingmen);
                    eventOpen = true;
                    this.contractEndShown = true;
                    return;
                }
            }
            if((!Globals.equipmentReadyHintShown) && (GameState.getWaitingProduct().isReady()))
            {
                this.inputLocked = true;
                this.eventDialog = new Dialog(Globals.strings.get(324));
                eventOpen = true;
                Globals.equipmentReadyHintShown = true;
                return;
            }
            if((!Globals.miningHintShown) && (this.playerUnit.isMiningGameOn()))
            {
              if(!Globals.miningHintShown) {
                  this.inputLocked = true;
                  this.eventDialog = new Dialog(Globals.strings.get(307));
                  eventOpen = true;
                  Globals.miningHintShown = true;
                  return;
              }
            }
            if((!Globals.bigAsteroidHintShown) && (this.playerUnit.isMiningGameOn()) && (GameState.getTutorialStage() > 3))
            {
                this.inputLocked = true;
                this.eventDialog = new Dialog(Globals.strings.get(308));
                eventOpen = true;
                Globals.bigAsteroidHintShown = true;
                return;
            }
            if((!Globals.jumpDriveHintShown) && (this.hudPanel.hasPendingAction()) && (GameState.getTutorialStage() > 6))
            {
                this.inputLocked = true;
                this.eventDialog = new Dialog(Globals.strings.get(319));
                eventOpen = true;
                Globals.jumpDriveHintShown = true;
                return;
            }
        }

        // openInfoDialog applies its own task and world conditions, so an idle period longer than
        // 5000 ms alone does not open a dialog.
        if((idleTime > 5000L) && (!this.infoDialogOpen) && (!GameState.getCurrentTask().isFailed()) && (!GameState.getCurrentTask().isComplete()))
        {
            openInfoDialog();
        }
    }

    // For example, a speed of 2.0 gives 750 + 300 = 1050 as the field of view, and speed 0 gives
    // 750.
    if((playerUnit.isRunning()) && (!playerUnit.isStopped()))
    {
        this.cameraDistance = (750 + (int)(playerUnit.getSpeed() * 150.0F));
        this.viewport.setFieldOfView(this.cameraDistance);
    }

    // checkTaskResult returns true when it has opened a dialog or advanced the tutorial, and the
    // frame ends there.
    if((!GameState.getCurrentTask().isFailed()) && (!this.gameOver) && (checkTaskResult()))
        return;

    if(!this.gameOver)
        checkStateTriggers();

    // The world controller reports whether the player must wait. That value drives input enabling
    // in updateSystems and the branch taken in updateWorld.
    this.waiting = this.worldController.update((int)this.frameDelta, this.springCamera);
    if(this.worldController == null)
        return;

    // updateSystems draws the 3D frame and updateWorld then draws the HUD and text, so the 2D
    // layer lands on top.
    this.updateSystems();
    this.updateWorld();

    if((!this.gameOver) && (!this.waiting))
    {
        // A pending level reset starts an automatic drive jump once world time passes 7500 ms. The
        // flag is cleared first, so the jump starts only once.
        if((SpaceLevel.resetFlag) && (this.worldController.elapsed > 7500L))
        {
            SpaceLevel.resetFlag = false;
            this.driveJump = true;
            startJump();
        }

        if(firstRun)
            this.playerUnit.fire((int)this.frameDelta, 0);
        // While any of these holds, the four steering bits only show HUD message 7 and the ship
        // does not move.
        boolean isBlocked = ((playerUnit.isActive() && !playerUnit.isIdle()) || playerUnit.isLocked() || playerUnit.isCollecting());

        if((this.inputState & 0x4) != 0)
            if(isBlocked)
                this.hudPanel.setMessage(7, this.playerUnit);
            else
                this.playerUnit.turnLeft((int)this.frameDelta);
        if((this.inputState & 0x20) != 0)
            if(isBlocked)
                this.hudPanel.setMessage(7, this.playerUnit);
            else
                this.playerUnit.turnRight((int)this.frameDelta);
        // Globals.swapAim swaps bits 0x2 and 0x40 between accelerating and braking.
        if((this.inputState & 0x2) != 0)
            if(isBlocked)
                this.hudPanel.setMessage(7, this.playerUnit);
            else if(Globals.swapAim)
                this.playerUnit.accelerate((int)this.frameDelta);
            else
                this.playerUnit.brake((int)this.frameDelta);
        if((this.inputState & 0x40) != 0)
            if(isBlocked)
                this.hudPanel.setMessage(7, this.playerUnit);
            else if(Globals.swapAim)
                this.playerUnit.brake((int)this.frameDelta);
            else
                this.playerUnit.accelerate((int)this.frameDelta);
        // A stop is refused once the jump sequence has started, and while the player is active but
        // not idle, or locked.
        if(((this.inputState & 0x100) != 0) && (!this.sequenceStarted) && ((this.playerUnit.isIdle()) || ((!this.playerUnit.isActive()) && (!this.playerUnit.isLocked()))))
            this.playerUnit.fire((int)this.frameDelta, 0);
    }

    // Docking ends flight. Story tasks advance the tutorial, the task is cleared, the hero and
    // stats are saved, and the screen changes to 2 with cinematic and hard mode set.
    if(this.playerUnit.isDocking())
    {
        if(GameState.getCurrentTask().isStoryMission())
        {
            int stage = GameState.getTutorialStage();
            // At stages 29 and 41, or at 40 after unit 0's part is destroyed, docking sets the
            // player's hp to 0 and ends the frame instead of leaving.
            if((stage == 29) || (stage == 41) || ((stage == 40) && (level.getUnits()[0].part.isDestroyed())))
            {
                this.playerUnit.stats.setHp(0);
                return;
            }
            // stage was read before advanceTutorial, so the checks below test the stage the dock
            // happened in; stage 42 does not advance here.
            if(stage != 42)
              GameState.advanceTutorial();
            // At stage 40, the hp of unit 0's part is kept in a static so a later level can read
            // it.
            if(stage == 40)
                SpaceLevel.escortHealth = level.getUnits()[0].part.getHp();
            level.clearSpawners();
            GameState.setCurrentTask(Loot.EMPTY);
        }
        // Cleared for every docking, whether or not the task was a story mission.
        GameState.setCurrentTask(Loot.EMPTY);
        // With a ready hero, the hero becomes the cell at launchStation; otherwise it becomes the
        // empty actor.
        if(GameState.isHeroReady())
            GameState.setHero(SpatialUtil.getCell(GameState.launchStation));
        else
            GameState.setHero(GameState.emptyActor);
        GameState.currentHp = playerUnit.stats.getHp();
        GameState.maxHp = playerUnit.stats.getMaxHp();
        GameState.currentMp = playerUnit.stats.getMp();
        GameState.switchHero(GameState.getHero());
        SpaceLevel.sharedState = null;
        SpaceLevel.cinematicMode = true;
        SpaceLevel.hardMode = true;
        Globals.screenManager.setScreen(Globals.screens[2]);
    }
  }

  /**
   * Advances and renders the level, lets the player draw through the HUD objects, then renders the
   * 3D frame. On an exception the render target is released in the catch, so the binding does not
   * stay open, and the frame goes on after the trace is printed.
   */
  private void updateSystems()
  {
    try
    {
        level.update(frameDelta);
        level.render(frameDelta);
        playerUnit.render((int)frameDelta, hudController, hudPanel, messagePopup, inputState);
        playerUnit.setInputEnabled(!waiting);

        // The jump effect is added on every frame it exists, from startJump until release.
        if(jumpEffect != null)
            Globals.renderer.add(jumpEffect);

        worldController.updateHudVisibility();

        Globals.renderer3D.bindTarget(Globals.graphics);
        // The rig is refreshed before renderFrameAt so the camera transforms are current for this
        // frame.
        cameraRig.refresh(true);
        Globals.renderer.renderFrameAt(System.currentTimeMillis());

        Globals.renderer3D.releaseTarget();
    } catch(Exception e) {
        Globals.renderer3D.releaseTarget();
        e.printStackTrace();
    }
  }

  /**
   * Draws the 2D layer in one of three modes: waiting (message popup only once the world is
   * complete), game over (text and, after 3 s, the message box), or normal flight (player update,
   * target HUD, HUD bar and popup).
   */
  private void updateWorld()
  {
    this.level.prepareScene();
    if(this.waiting)
    {
      if(this.worldController.isComplete())
      {
        this.messagePopup.update(this.worldController.elapsed, this.frameDelta, this.playerUnit);
      }
    }
    else if(this.gameOver)
    {
        // After game over, checkStateTriggers is no longer called, so idleTime grows from 0 again.
        // The message box appears once it passes 3000 ms, the same delay handleKey uses before
        // accepting key 256.
        TextRenderer.drawText(Globals.strings.get(156), Globals.screenWidth / 2, 20, 0, 8);
        if (idleTime > 3000L)
            messageBox.draw();
    }
    else
    {
        playerUnit.update(!waiting, Globals.renderer.getCamera());
        // The target HUD is not drawn while the mining game runs.
        if(!playerUnit.isMiningGameOn())
            hudController.draw(playerUnit.stats, Globals.renderer.getCamera(), springCamera, hudPanel, (int)frameDelta);
        // While input is locked, drawHud receives 0 as its delta.
        hudPanel.drawHud(inputLocked ? 0L : frameDelta, this.worldController.timeLimit - this.worldController.elapsed, playerUnit, firstRun);
        messagePopup.update(worldController.elapsed, frameDelta, playerUnit);
        hudController.drawTargetInfo(hudPanel);
    }
  }

  /**
   * Runs only while not game over. It detects death, secondary-wave events and an expired time
   * limit, and on death it sets up the game-over message box.
   */
  private void checkStateTriggers()
  {
    if(playerUnit.getHpValue() <= 0)
    {
        gameOver = true;
        Globals.strings.get(156);
    }

    // A secondary-wave event shows the current task in the info dialog with mode 2 and locks
    // input.
    if(level.checkSecondaryWave((int)frameDelta))
    {
      if(infoDialog == null)
        infoDialog = new Dialog();
      infoDialog.show(GameState.getCurrentTask(), 2);
      this.infoDialogOpen = true;
      this.inputLocked = true;
    }

    // idleTime goes back to 0 here, so the time-limit check runs once per idle period above 5000
    // ms. For example, timeLimit 60000 with elapsed 60500 opens the mode-2 dialog at stage 42 or
    // while the primary spawner still has content.
    if(idleTime > 5000L)
    {
      idleTime = 0L;
      if((worldController.timeLimit > 0) && (worldController.elapsed > worldController.timeLimit))
      {
        if((GameState.getTutorialStage() == 42) || ((level.primarySpawner != null) && (!level.primarySpawner.isEmpty())))
        {
          if(infoDialog == null)
            infoDialog = new Dialog();
          infoDialog.show(GameState.getCurrentTask(), 2);
          this.infoDialogOpen = true;
          this.inputLocked = true;
        }
      }
    }

    // The message box set up here is the one updateWorld draws after the game-over delay.
    if(gameOver)
    {
      idleTime = 0L;
      springCamera.halt();
      Globals.signal(0);
      if(messageBox == null)
        this.messageBox = new MessageBox();
      this.messageBox.show("", false);
    }
  }

  /**
   * Runs after 5000 ms of idle time. If the primary wave is done or a ready task exists, it either
   * converts a kind 3 or 5 task, advances stage 127, or shows the finished task in the info dialog
   * with mode 1. Returning true tells tick to end the frame.
   */
  private boolean checkTaskResult()
  {
    if(this.idleTime > 5000L)
    {
      Loot readyTask = GameState.findReadyTask(false, worldController.elapsed);
      if(level.checkPrimaryWave((int)worldController.elapsed) || readyTask != null)
      {
          // A kind 3 or 5 task becomes kind 11 with its count set to its agent's id and is hidden.
          // The agent is renamed from string 439, the task name and the "#S" marker. Then the task
          // and both spawners are cleared.
          if(GameState.getCurrentTask().getKind() == 5 || GameState.getCurrentTask().getKind() == 3)
          {
              GameState.getCurrentTask().setKind(11);
              GameState.getCurrentTask().setCount(GameState.getCurrentTask().getAgent().getId());
              if(this.infoDialog == null)
                  this.infoDialog = new Dialog();
              this.infoDialog.show(GameState.getCurrentTask(), 1);
              GameState.getCurrentTask().setVisible(false);
              String scriptName = Globals.strings.get(439);
              scriptName = GameState.replaceSubstring(scriptName, GameState.getCurrentTask().getName(), "#S");
              GameState.getCurrentTask().getAgent().setName(scriptName);
              GameState.setCurrentTask(Loot.EMPTY);
              level.primarySpawner = null;
              level.secondarySpawner = null;
              infoDialogOpen = true;
              inputLocked = true;
              return true;
          }

          if((GameState.getCurrentTask().isStoryMission()) && (GameState.getTutorialStage() == 127))
          {
              GameState.advanceTutorial();
              level.clearSpawners();
              GameState.setCurrentTask(Loot.EMPTY);
              return true;
          }

          // Completed non-story tasks are counted before the dialog decision below.
          if(!GameState.getCurrentTask().isStoryMission())
            GameState.incrementMissionsDone();

          // Reduces to this: a story task whose tutorial stage is not open gets no dialog
          // (the station hands it in). The task tested is the one the dialog would show: closing
          // the dialog of a ready story task that is not the current task advances nothing, so a
          // test of the current task would open it again on every frame.
          Loot shown = (readyTask != null) ? readyTask : GameState.getCurrentTask();
          if((shown.isStoryMission()) && ((!shown.isStoryMission()) || !Dialog.isStageOpen(GameState.getTutorialStage())))
              return false;

          if(this.infoDialog == null)
            infoDialog = new Dialog();
          this.infoDialog.show((readyTask != null)?readyTask:GameState.getCurrentTask(), 1);
          this.infoDialogOpen = true;
          this.inputLocked = true;
          return true;
      }
    }

	return false;
  }

  /**
   * Opens the current task's info dialog after an idle period, but only when the world is complete
   * and the task is repeatable, not active and not kind 8 or 0. Story tasks also need an unlocked
   * stage, and a non-story kind 11 task is skipped. An existing dialog is reopened as it stands;
   * only a new one is built from the task with mode 0.
   */
  private void openInfoDialog()
  {
    if((worldController.isComplete()) && (Dialog.isStageUnlocked(GameState.getTutorialStage()) || !GameState.getCurrentTask().isStoryMission()) && !GameState.getCurrentTask().isActive() &&
      (GameState.getCurrentTask().getKind() != 8) && (GameState.getCurrentTask().getKind() != 0) && (GameState.getCurrentTask().isRepeatable()))
    {
      if (!GameState.getCurrentTask().isStoryMission() && GameState.getCurrentTask().getKind() == 11)
          return;

      if(this.infoDialog == null)
        this.infoDialog = new Dialog(GameState.getCurrentTask(), level, 0);

      inputLocked = true;
      infoDialogOpen = true;
    }
  }

  /**
   * Returning true tells tick to end the frame. atGate and atStation are refreshed on every
   * call and also used by handleKey.
   */
  private boolean checkAimedStations()
  {
    // Both hit tests use the player's aim, so aiming alone sets these flags without moving the
    // ship.
    atGate = level.hitsSecondaryStation(playerUnit.getAim());
    atStation = level.hitsMainStation(playerUnit.getAim());

    // With no task that allows a jump (inactive, and not kind 11, 0 or 23), aiming at either
    // station only shows HUD message 21 while the player is active.
    if(!GameState.getCurrentTask().isActive() && GameState.getCurrentTask().getKind() != 11 && GameState.getCurrentTask().getKind() != 0 && GameState.getCurrentTask().getKind() != 23)
    {
        if((atStation || atGate))
        {
            if(playerUnit.isActive())
            {
                hudPanel.setMessage(21, playerUnit);
            }
        }

        return false;
    }

    if(atGate)
    {
        // A ship bound for the gate that is neither collecting nor holding is first attached to
        // the spring camera, and no prompt appears yet.
        if(playerUnit.isBoundForGate() && !playerUnit.isCollecting() && !playerUnit.isHolding())
        {
            playerUnit.attachTo(springCamera, true);
            return false;
        }

        // Stats are saved before any jump prompt, so a jump that follows carries the current
        // values.
        GameState.currentHp = playerUnit.stats.getHp();
        GameState.maxHp = playerUnit.stats.getMaxHp();
        GameState.currentMp = playerUnit.stats.getMp();
        if((playerUnit.isActive()) && (SpaceLevel.sharedState != null))
        {
        if(!this.messageOpen)
        {
            if(this.messageBox == null)
                messageBox = new MessageBox();
            // The yes or no answer is handled in handleKey: yes starts the jump, no opens
            // the galaxy overlay.
            this.messageBox.show(Globals.strings.get(295) + ": " + SpaceLevel.sharedState.getName() + "\n" + Globals.strings.get(242), true);
            this.messageBox.selectYes();
            messageOpen = true;
            inputLocked = true;
            playerUnit.setTarget((Entity)null);
        }
        return false;
      }

        // While the galaxy overlay is open, the frame ends here and tickAccumulator restarts.
        if(transitionActive)
        {
            tickAccumulator = 0L;
            return true;
        }

        if(playerUnit.isBoundForGate())
        {
            if(SpaceLevel.sharedState != null)
            {
            if(!messageOpen)
            {
                if(messageBox == null)
                    messageBox = new MessageBox();
                messageBox.show(Globals.strings.get(295) + ": " + SpaceLevel.sharedState.getName() + "\n" + Globals.strings.get(242), true);
                messageBox.selectYes();
                messageOpen = true;
                inputLocked = true;
                playerUnit.setTarget((Entity)null);
            }
            return false;
        }

            // With no destination set, the galaxy overlay opens with pan flags (true, false).
            // handleKey then decides between closing at the gate and starting a jump.
            if(transitionOverlay == null)
                transitionOverlay = new GalaxyMapScreen(false, null, false, -1);
            transitionOverlay.setPanFlags(true, false);
            playerUnit.setTarget((Entity)null);
            transitionActive = true;
            return true;
        }
    } else if(((atStation) || ((playerUnit.getTarget() == level.getStations()[0]) && (playerUnit.isFocused()))) && (playerUnit.canDock()) && (!GameState.isHeroReady()))
    {
        MedalRegistry.onLanding(playerUnit);
        Globals.screenManager.setScreen(Globals.screens[1]);
        return true;
    }

    return false;
  }

  /**
   * Public way to open the pause menu; it does nothing while any overlay already holds the input
   * lock.
   */
  public void showPauseMenu()
  {
    if(!this.inputLocked)
    {
      if(this.pauseMenu == null)
        this.pauseMenu = new PauseMenu();
      this.pauseMenu.show();
      this.inputLocked = true;
    }
  }

  /**
   * Advances one frame of the jump by moving the camera past the jump target. It returns true only
   * after it has saved state and switched to screen 2.
   */
  private boolean updateJump()
  {
    if(driveJump)
    {
      jumpTarget = this.jumpEffect.transformLocal(this.jumpTarget);
      // Per millisecond the camera moves +3 in x and -2 in z, and the jump effect grows by 4. A 16
      // ms frame gives x +48, z -32 and a scale step of 64.
      viewport.translate((int)frameDelta * 3, 0, 0);
      viewport.translate(0, 0, -(int)frameDelta << 1);
      int scaleValue = (int)frameDelta << 2;
      jumpEffect.scale(scaleValue, scaleValue, scaleValue);
    } else
    {
      // For a beacon jump, the camera moves +5 in x and -3 in z per millisecond, so a 16 ms frame
      // gives x +80 and z -48.
      jumpTarget = ((Beacon)level.getStations()[1]).transformGlobal(this.jumpTarget);
      viewport.translate((int)frameDelta * 5, 0, 0);
      viewport.translate(0, 0, -(int)frameDelta * 3);
    }

    // cameraDepth is also read by the exit check below. Past 2000 beyond the target the sentinel
    // fires every frame, but the sound plays only once.
    int cameraDepth = viewport.getLocalPositionZ();
    if(cameraDepth < jumpTarget.z - 2000)
    {
        // Only beacon jumps make the beacon fire.
        if(!driveJump)
            ((Beacon)level.getStations()[1]).fire();

        if(!warned) {
            Globals.sound.playSfx(7);
            warned = true;
        }
    }

    // A drive jump hits once the player body is within 1000 of the target's z. A beacon jump hits
    // while the beacon timer is from 61 to 78.
    boolean isImpact;
    if(driveJump)
      isImpact = playerUnit.body.getLocalPositionZ() > jumpTarget.z - 1000;
    else
    {
      isImpact = ((Beacon)level.getStations()[1]).getTimer() > 60 && ((Beacon)level.getStations()[1]).getTimer() < 79;
    }

    if(isImpact)
    {
       if ((!jumpEntered) && (driveJump)) {
            jumpEffect.setLayer((byte)3);
            jumpEffect.setFlags((short)50);
            jumpEntered = true;
        }

        // lockLevel rises by 5 on each impact frame until it reaches 100 or more. For example,
        // starting at 3 it goes 8, 13, ... 98, 103 and stops.
        if(playerUnit.lockLevel < 100)
            playerUnit.lockLevel += 5;
        cameraController.setEnabled(false);
    }

    // Once the entered effect's layer reaches 20, its tint is set to black.
    if(driveJump) {
        if (jumpEntered && jumpEffect.getLayer() >= 20)
            jumpEffect.setTint(0, 0, 0);
    }

    // Once the camera has passed far enough beyond the target, leave for the next screen
    if(cameraDepth < jumpTarget.z - 15000)
    {
      // Only beacon jumps clear the kill count.
      GameState.switchHero(SpaceLevel.sharedState);
      SpaceLevel.reset();
      if(!driveJump) {
          GameState.clearKills();
      }

      // sameNameAs is read before sharedState is cleared below; a destination named like the empty
      // actor turns on cinematic and hard mode.
      if(SpaceLevel.sharedState.sameNameAs(GameState.emptyActor))
      {
        SpaceLevel.cinematicMode = true;
        SpaceLevel.hardMode = true;
        GameState.setHero(GameState.emptyActor);
      }

      SpaceLevel.sharedState = null;
      GameState.currentHp = playerUnit.stats.getHp();
      GameState.maxHp = playerUnit.stats.getMaxHp();
      GameState.currentMp = playerUnit.stats.getMp();
      Globals.screenManager.setScreen(Globals.screens[2]);
      return true;
    }
    return false;
  }

  /** After the application was paused: the pause is not flight time. */
  public void onResume()
  {
    // For example, without this reset a 10 s pause would add 10000 ms to world time, idle time and
    // game time on the next tick.
    frameTime = lastFrameTime = System.currentTimeMillis();
    tickAccumulator = 0L;
  }

  /**
   * Starts the jump cutscene. It unlocks input but sets waiting and sequenceStarted, hides the
   * player, and hands the viewport from the spring camera to the IK solver. It then sets the
   * target from the effect or the beacon and places the camera.
   */
  private void startJump()
  {
    inputLocked = false;
    sequenceStarted = true;
    waiting = true;
    playerUnit.setVisible(false);
    this.springCamera.setEnabled(false);
    this.cameraController.setEnabled(true);
    if(driveJump)
    {
      // Drive jumps build the effect from the factory and aim it at a point ahead of the player
      // body.
      this.jumpEffect = Factory.create(6783);
      jumpEffect.setRenderMode(2);

      this.jumpTarget = playerUnit.body.getAheadVector(this.jumpTarget);
      this.jumpTarget.setIndex(playerUnit.body.getIndex());
      this.jumpEffect.setTarget(this.jumpTarget);
      jumpEffect.setLayer((byte)1);
      jumpEffect.setFlags((short)150);
    }
    else
    {
      this.jumpTarget = ((Beacon)level.getStations()[1]).transformGlobal(this.jumpTarget);
    }
    // The same vector is later shifted by x -2000, y +300, z +4000 for the camera. The net camera
    // offset from the first target is x -2000, y +300, z -1000.
    this.jumpTarget.z -= 5000;
    this.playerUnit.setTargetPosition(this.jumpTarget);
    // The body goes back to its local origin, and the IK chain runs from the body to the viewport.
    this.playerUnit.body.setTranslation(0, 0, 0);
    this.cameraController.setStartBone(this.playerUnit.body);
    this.cameraController.setEndBone(this.viewport);
    this.cameraController.setLookAt(new Vector3(0, 4096, 0), 1);
    this.jumpTarget.x -= 2000;
    this.jumpTarget.y += 300;
    this.jumpTarget.z += 4000;
    Globals.renderer.getCamera().moveTo(this.jumpTarget);
  }

    /**
     * Routes one key code. While locked, the checks run in this order: quick menu, event dialog,
     * info dialog, action menu, message box, pause menu. While unlocked, the galaxy overlay takes
     * the key if open; otherwise flight controls apply, or after 3 s of game over only key 256.
     * Keys 2048 and 4096 then change lockLevel, clamped to 0..3, for every key that reaches the
     * end.
     */
    @Override
    public void handleKey(int key) {
        if(!active)
            return;

        if(inputLocked) {
            if(quickMenuOpen) {
                // handleInput returns whether the quick menu stays open; input stays locked exactly
                // while it does.
                quickMenuOpen = hudPanel.handleInput(key, level, hudController);
                inputLocked = quickMenuOpen;
                if(!inputLocked) {
                    // blockFire is called here and wherever a key closes a dialog or menu.
                    playerUnit.blockFire();

                    if(hudPanel.hasPendingAction()) {
                        // Without a ready hero the galaxy overlay opens. With one, the shared
                        // state becomes the hero's cell and the jump starts at once.
                        if(!GameState.isHeroReady()) {
                          if(transitionOverlay == null)
                            this.transitionOverlay = new GalaxyMapScreen(false, null, false, -1);
                          driveJump = true;
                          this.transitionOverlay.setPanFlags(true, true);
        		          if(!GameState.isHeroReady())
        			        this.transitionOverlay.showMessage();
                          this.transitionActive = true;
                          inputLocked = false;
                        } else {
                          SpaceLevel.sharedState = SpatialUtil.getCell(GameState.launchStation);
                          driveJump = true;
                          startJump();
                          inputLocked = false;
                          hudPanel.clearPendingAction(false);
                          return;
                        }
                    }
                    hudPanel.clearPendingAction(false);
                    return;
                }
            }

            // Only key 256 closes the event dialog; other keys fall through to the checks below.
            if(eventOpen) {
                if(key == 256) {
                    eventOpen = false;
                    inputLocked = false;
                    eventDialog = null;

                    playerUnit.blockFire();
                    return;
                }
            }

            if(infoDialogOpen) {
                // infoDialog.handleKey returns false when the dialog closes, and only then does
                // the task outcome below run.
                if(!infoDialog.handleKey(key)) {
                    inputLocked = false;
                    infoDialogOpen = false;

                    if(GameState.getCurrentTask().isFailed()) {
                        // A failed story task, or stage 42, sends the game back to screen 0
                        // and resets the state.
                        if(GameState.getCurrentTask().isStoryMission() || GameState.getTutorialStage() == 42) {
                            Globals.screenManager.setScreen(Globals.screens[0]);
                            Globals.sound.playMusic(0);
                            GameState.resetState();
                            return;
                        }
                        // Failing a kind 12 task subtracts its value from experience.
                        if(GameState.getCurrentTask().getKind() == 12) {
                            GameState.addExperience(-GameState.getCurrentTask().getValue());
                        } else {
                            Item[] playerItems;
                            // For kinds 3, 5 and 11, the first active item with id 116 or 117 is
                            // removed, and only that one.
                            if((GameState.getCurrentTask().getKind() == 3 || GameState.getCurrentTask().getKind() == 5 || GameState.getCurrentTask().getKind() == 11)
                                    && (playerItems = GameState.getPlayer().getItems()) != null) {
                                for(int i=0; i<playerItems.length; i++) {
                                    if(playerItems[i].isActive() && (playerItems[i].getId() == 116 || playerItems[i].getId() == 117)) {
                                        GameState.getPlayer().removeItem(playerItems[i]);
                                        break;
                                    }
                                }
                            }
                        }

                        // After a failure, both tasks, the spawners, the time limit and the
                        // formation links are cleared, and without a ready hero a fresh action
                        // menu is built.
                        GameState.setSecondaryTask(Loot.EMPTY);
                        level.clearSpawners();
                        worldController.timeLimit = 0;
                        GameState.setCurrentTask(Loot.EMPTY);
                        playerUnit.setFormation(null);
                        if(playerUnit.isFollowing())
                            playerUnit.setTarget((Entity)null);
                        playerUnit.clearFormation();
                        level.clearFormation(null);
                        if(!GameState.isHeroReady())
                            this.actionMenu = new ActionMenu(level);
                    } else {
                        if(GameState.getCurrentTask().isComplete() || GameState.getSecondaryTask().isComplete()) {
                            // True when the secondary task is complete and the current task is not
                            // a story mission; the cleanup below is then skipped, so the current
                            // task, spawners and formation are kept.
                            boolean secondaryTask = (GameState.getSecondaryTask().isComplete() && !GameState.getCurrentTask().isStoryMission());
                            Loot activeObjective = (GameState.getCurrentTask().isComplete()) ? GameState.getCurrentTask() : GameState.getSecondaryTask();

                            // A finished task returns to screen 0 without the experience reward
                            // below.
                            if(activeObjective.isFinishedTask()) {
                                Globals.screenManager.setScreen(Globals.screens[0]);
                                Globals.sound.playMusic(0);
                                return;
                            } else if(activeObjective.isStoryMission()) {
                                GameState.advanceTutorial();
                            } else {
                                GameState.setSecondaryTask(Loot.EMPTY);
                            }
                            // Experience is added for both story and secondary objectives.
                            GameState.addExperience(activeObjective.getValue());
                            worldController.timeLimit = 0;

                            // These stage checks run after advanceTutorial, so stage 15 here means
                            // the story task just moved the tutorial to 15.
                            if(activeObjective.isStoryMission() && GameState.getTutorialStage() == 15) {
                                GameState.setSecondaryTask(new Loader2().load(98));
                                Globals.screenManager.setScreen(Globals.screens[1]);
                                return;
                            } else if(activeObjective.isStoryMission() && GameState.getTutorialStage() == 22) {
                                Globals.screenManager.setScreen(Globals.screens[1]);
                                return;
                            } else if(activeObjective.isStoryMission() && GameState.getTutorialStage() == 42) {
                                // Stage 42 starts a 60 s timer with two new spawners of 3 sharing
                                // that limit; a story goal clears them below, so the timer's end
                                // fails the stage (checkStateTriggers).
                                worldController.timeLimit = 60000;
                                worldController.elapsed = 0L;
                                level.secondarySpawner = new WaveSpawner(3, worldController.timeLimit, level);
                                level.primarySpawner = new WaveSpawner(3, worldController.timeLimit, level);
                            }

                            if(!secondaryTask) {
                                level.clearSpawners();
                                GameState.setCurrentTask(Loot.EMPTY);
                                playerUnit.setFormation(null);
                                if(playerUnit.isFollowing())
                                    playerUnit.setTarget((Entity)null);
                                playerUnit.clearFormation();
                                level.clearFormation(null);

                                if(!GameState.isHeroReady())
                                    this.actionMenu = new ActionMenu(level);
                            }
                        } else
                            worldController.cancel();
                    }

                    this.tickAccumulator = 0L;
                    return;
                }
            } else if(actionMenuOpen) {
                // Key 1024 closes the menu, 2 and 64 move the cursor while it stays open, and 256
                // confirms the selection.
                if(key == 1024) {
                    actionMenuOpen = false;
                    inputLocked = false;
                }
                if((key == 2) && actionMenuOpen)
                    actionMenu.moveCursorUp();
                if((key == 64) && actionMenuOpen)
                    actionMenu.moveCursorDown();
                if(key == 256) {
                    Globals.sound.playSfx(13);
                    actionMenuOpen = false;
                    if(playerUnit != null)
                        playerUnit.blockFire();
                    inputLocked = false;
                    // Selections 1, 2, 3 and 5 target station 1, station 0, the anchor and station
                    // 3, each with its own HUD message. Selection 4 targets the formation's
                    // current member only when a formation exists, and 0 makes the world
                    // controller retreat.
                    switch(actionMenu.getSelection()) {
                        case 0:
                            worldController.retreat();
                            return;
                        case 1:
                            playerUnit.setTarget(level.getStations()[1]);
                            hudPanel.setMessage(12, playerUnit);
                            return;
                        case 2:
                            playerUnit.setTarget(level.getStations()[0]);
                            hudPanel.setMessage(10, playerUnit);
                            return;
                        case 3:
                            playerUnit.setTarget(level.getAnchor());
                            hudPanel.setMessage(14, playerUnit);
                            return;
                        case 4:
                            if(level.getFormation() != null) {
                                playerUnit.setTarget(level.getFormation().getCurrent());
                                hudPanel.setMessage(13, playerUnit);
                            }
                            break;
                        case 5:
                            playerUnit.setTarget(level.getStations()[3]);
                            hudPanel.setMessage(15, playerUnit);
                            return;
                        default:
                            break;
                    }
                } return;
            } else if(messageOpen) {
                // Key 256 acts on the prompt: yes starts the jump at once, no opens the galaxy
                // overlay and unlocks input.
                if(key == 256) {
                    messageOpen = false;
                    if(messageBox.isConfirmed()) {
                        if(playerUnit.isIdle())
                            playerUnit.setAltMode(false);
                        this.startJump();
                        playerUnit.blockFire();
                        return;
                    }

                  if(transitionOverlay == null)
                    this.transitionOverlay = new GalaxyMapScreen(false, null, false, -1);
                  this.transitionOverlay.setPanFlags(true, false);
                  this.transitionActive = true;
                  inputLocked = false;
                }
                // Key 4 selects yes and key 32 selects no.
                if(key == 4)
                    messageBox.selectYes();
                if(key == 32) {
                    this.messageBox.selectNo();
                    return;
                }
            } else if((pauseMenu != null) && !quickMenuOpen) {
              // The pause menu sees every key first; key 256 unlocks only once the menu reports
              // done, and 8192 unlocks while it is active.
              pauseMenu.handleKey(key);
              if((key == 256) && (pauseMenu.isDone()))
              {
                inputLocked = false;
                return;
              }
              if(key == 16384) {
                pauseMenu.toggle();
              }
              if((key == 8192) && (pauseMenu.isActive()))
                {
                  inputLocked = false;
                }

              if(key == 4)
              {
                pauseMenu.moveUp();
              }
              if(key == 32)
              {
                pauseMenu.moveDown();
                return;
              }
            }
        } else if(transitionActive) {
            // The overlay's handleKey returns whether it stays open.
            transitionActive = transitionOverlay.handleKey(key);

            if(!transitionActive && atGate) {
                playerUnit.attachTo(springCamera, false);
                playerUnit.setTarget((Entity)null);
                // Closing at the gate aligns the player with the gate's rotation and axis.
                playerUnit.body.getLocalTransform().setRotation(((Beacon)level.getStations()[1]).getRotation());
                // The gate's axis becomes the player's target position, and the body flags are set
                // to 4096.
                playerUnit.setTargetPosition(((Beacon)level.getStations()[1]).getAxis());
                playerUnit.body.setFlags((short)4096);
            } else if(transitionOverlay.jumpRequested) {
              transitionActive = false;
              startJump();
            }

            // A closed overlay is released and dropped, and the next gate visit builds a new one.
            if(!transitionActive) {
                transitionOverlay.releaseScene();
                transitionOverlay = null;
                return;
            }
        } else if(!gameOver) {
            // Input is unlocked in this branch, so the flip always locks it and the method returns
            // after showing the menu.
            if(key == 16384)
            {
                if(pauseMenu == null)
                    pauseMenu = new PauseMenu();
                pauseMenu.show();
                inputLocked = !inputLocked;
                if(inputLocked)
                    return;
            }

            // Normal flight keys need tutorial stage 2 or higher and no waiting; otherwise the
            // branch below handles the early tutorial keys.
            if(!waiting && GameState.getTutorialStage() > 1) {
                if(!playerUnit.isMiningGameOn()) {
                    // Any key can open the quick menu; while it is open, input stays locked and
                    // the method returns below.
                    quickMenuOpen = hudPanel.handleInput(key, level, hudController);
                    inputLocked = quickMenuOpen;
                    if(quickMenuOpen) {
                        if(!Globals.quickMenuHintShown) {
                            eventDialog = new Dialog(Globals.strings.get(321));
                            // This hint opens while input is locked by the quick menu. tick draws
                            // the event dialog in its place, and handleKey still gives keys to the
                            // quick menu first.
                            eventOpen = true;
                            Globals.quickMenuHintShown = true;
                        }
                    }
                }

                if(inputLocked)
                    return;

                // Key 131072 toggles the player's alternative mode. When setAltMode returns false,
                // the camera instead toggles between the switched view and the attached view.
                if(key == 131072)
                {
                    altMode = !altMode;
                    if(!playerUnit.setAltMode(altMode))
                        if(viewMode != 1)
                        {
                            WorldController.switchView(springCamera);
                            viewMode = 1;
                        }
                        else
                        {
                            WorldController.attach(springCamera, level);
                            viewMode = 0;
                        }
                }

                // Key 256 works in priority order: a selected station is targeted (or, while
                // active and not idle, the order is cancelled); a selected node unlocks the player
                // from stage 10 on; otherwise the HUD's selected target is targeted, or the mining
                // game is cancelled.
                if(key == 256) {
                    if(hudController.selectedStation != null) {
                        if(!playerUnit.isActive()) {
                            playerUnit.setTarget(hudController.selectedStation);
                            if (hudController.selectedStation.equals(level.getStations()[0]))
                                hudPanel.setMessage(10, playerUnit);
                            else if (hudController.selectedStation.equals(level.getStations()[3]))
                                hudPanel.setMessage(15, playerUnit);
                            else
                                hudPanel.setMessage(12, playerUnit);
                            Globals.sound.playSfx(13);
                        } else if(!playerUnit.isIdle()) {
                            hudPanel.setMessage(6, playerUnit);
                            playerUnit.setTarget((Entity)null);
                            hudController.selectedStation = null;
                            hudController.hoveredStation = null;
                            playerUnit.blockFire();
                        }
                    } else if(hudController.selectedNode != null && !playerUnit.isStopped()) {
                      if(GameState.getTutorialStage() < 10)
                      {
                        hudPanel.setMessage(21, playerUnit);
                        return;
                      }
                      else
                      {
                        playerUnit.setCamera(springCamera);
                        playerUnit.unlock();
                        playerUnit.blockFire();
                        Globals.sound.playSfx(13);
                        return;
                      }
                    } else if(!playerUnit.isMiningGameOn()) {
                        if(hudController.getSelectedTarget() != null && !playerUnit.isLocked()) {
                            hudPanel.setMessage(11, playerUnit);
                            Globals.sound.playSfx(13);
                        } else if(playerUnit.isLocked())
                            hudPanel.setMessage(6, playerUnit);

                        playerUnit.setTarget(hudController.getSelectedTarget(), springCamera, hudController);
                    } else if(playerUnit.isMiningGameOn())
                        playerUnit.cancelAll();
                }

                if((key == 65536) && !playerUnit.isRunning()) {
                    playerUnit.selectNext();
                    hudPanel.setMessage(3, playerUnit);
                }

                // Key 32768 fires with mode 1, but only when the player's stats carry flag 1.
                if(key == 32768 && playerUnit.stats.hasFlag(1))
                    playerUnit.fire((int)frameDelta, 1);

                // Key 512 toggles the automatic mode-0 fire that tick performs while firstRun is
                // true, and shows message 1 or 2.
                if(key == 512 && GameState.getTutorialStage() > 0) {
                    Globals.sound.playSfx(4);
                    firstRun = !firstRun;
                    hudPanel.setMessage((firstRun)?1:2, playerUnit);
                }

                // Key 1024 cancels an active order, releases a lock or a collection, or, without a
                // ready hero, opens the action menu. The menu is rebuilt when none exists or when
                // the formation's spawner has met its goal.
                if(key == 1024)
                {
                    Globals.sound.playSfx(4);

                    if(playerUnit.isActive())
                    {
                        playerUnit.setTarget((Entity)null);
                        hudPanel.setMessage(6, playerUnit);
                        return;
                    }

                    if(!actionMenuOpen)
                    {
                        if(playerUnit.isLocked())
                        {
                            playerUnit.setTarget(hudController.getSelectedTarget(), springCamera, hudController);
                            hudPanel.setMessage(6, playerUnit);
                            return;
                        }
                        else if(playerUnit.isCollecting())
                        {
                            playerUnit.setTarget(hudController.selectedStation, springCamera, hudController);
                            hudPanel.setMessage(6, playerUnit);
                            return;
                        }
                        else if(!GameState.isHeroReady())
                        {
                            if((this.actionMenu == null) || ((level.getFormation() != null) && (level.getFormation().getSpawner().goalMet)))
                                this.actionMenu = new ActionMenu(level);
                            this.actionMenuOpen = true;
                            this.inputLocked = true;
                            return;
                        }
                    }
                }
            } else {
                // Keys 4096 and 2048 skip the first tutorial stages by advancing the tutorial and
                // changing to screen 1.
                if(((key == 4096) || (key == 2048)) && (GameState.getTutorialStage() < 2))
                {
                    GameState.advanceTutorial();
                    Globals.screenManager.setScreen(Globals.screens[1]);
                    return;
                }

                // After 3000 ms of world time, key 256 restarts the world controller.
                if((key == 256) && (worldController.elapsed > 3000L))
                {
                    worldController.restart();
                    this.playerUnit.blockFire();
                }

                if((key == 65536) && !playerUnit.isRunning())
                {
                    playerUnit.selectNext();
                    hudPanel.setMessage(3, playerUnit);
                    return;
                }
            }

        } else if(idleTime > 3000L) {
            if((key != 32 && key != 4) && key == 256) {
                Globals.screenManager.setScreen(Globals.screens[0]);
                Globals.sound.playMusic(0);
                return;
            }
        }

        // Each key press changes lockLevel by one step, then the value is clamped to 0..3. For
        // example, 3 plus key 4096 gives 4, which is clamped back to 3.
        if(key == 2048)
            playerUnit.lockLevel -= 1;
        if(key == 4096)
            playerUnit.lockLevel += 1;

        if(playerUnit.lockLevel < 0)
            playerUnit.lockLevel = 0;
        if(playerUnit.lockLevel > 3)
            playerUnit.lockLevel = 3;
    }

    public static void initStatics()
    {
    }


    /**
     * Resets the static counter.
     */
    public static void clearStatics()
    {
        clearCount = 0;
    }
}
