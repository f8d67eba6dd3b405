/*
 * Drives one mining target entity on every frame through update. Each frame it refreshes the
 * world's hostile and allied flags, decays drift and stun, and moves by automatic z travel or by
 * steering toward a destination. It then rescales itself by distance from the camera and runs a
 * small state machine. At zero health it moves to state 3, waits out an effect, then in state 4
 * breaks apart, grows its shadow and finally retires. State 5 waits until a world part comes
 * within range and then becomes state 1. Boundaries set from outside support the hit tests in
 * contains, isHitAt and getAim.
 */
package TelviNex;

public final class MiningUnit
  extends Entity
{
  private Boundary[] boundaries;
  private long elapsedTime;
  private boolean autoMove;
  private Vector3 location = new Vector3();
  private Vector3 velocity = new Vector3();
  private Vector3 lastTarget = new Vector3();
  private Vector3 targetDelta = new Vector3();
  private Vector3 tempVector = new Vector3();
  private Part currentTarget;
  private int boundaryIndex;
  private boolean hasManyParts;
  private int timer;
  private Vector3[] startScales;
  private Vector3[] offsets;
  private int posX;
  private int posY;
  private int posZ;
  
  public MiningUnit(int type, int race, Part part, Renderable model, int x, int y, int z) {
    super(type, race, part, null, x, y, z);
    
    this.location.set(x, y, z);
    this.posX = x;
    this.posY = y;
    this.posZ = z;
    this.autoMove = false;

    
    // No loot is rolled while the current task is ready during tutorial stages 40 or 41.
    if (GameState.getCurrentTask().isReady() && (GameState.getTutorialStage() == 40 || GameState.getTutorialStage() == 41)) {

      
      this.spawnTable = null;
    
    }
    else {
      
      // spawnTable holds pairs of entries: even indexes are item entries and odd indexes are
      // amounts.
      this.spawnTable = (new ItemFactory()).rollRewardPairs();
      
      if (this.spawnTable != null)
      {
        
        for (int idx = 0; idx < this.spawnTable.length; idx += 2) {
          
          // Type 14 multiplies amounts by 5 to 12, other types by 1 to 4. An amount of 3 becomes
          // 15 to 36, or 3 to 12.
          if (type == 14) {
            this.spawnTable[idx + 1] = this.spawnTable[idx + 1] * (5 + Globals.random.nextInt(8));
          }
          else {
            
            this.spawnTable[idx + 1] = this.spawnTable[idx + 1] * (1 + Globals.random.nextInt(4));
          } 
        } 
      }
    } 
    this.world.active = true;
  }




  
  public final void release() {
    // After release the vectors are null, so update and steer must not run again.
    super.release();
    this.boundaries = null;
    this.currentTarget = null;
    this.location = null;
    this.velocity = null;
    this.lastTarget = null;
    this.targetDelta = null;
  }

  
  public final void setAutoMove(boolean autoMove) {
    this.autoMove = autoMove;
  }


  
  /**
   * Sets an absolute position, rescales the model and refreshes the derived vectors. placeX,
   * placeY and placeZ take the same coordinates.
   */
  public final void advance(int x, int y, int z) {
    this.posX = x;
    this.posY = y;
    this.posZ = z;
    
    this.placeX = this.posX;
    this.placeY = this.posY;
    this.placeZ = this.posZ;
    
    this.model.setTranslation(this.posX, this.posY, this.posZ);
    this.world.transform = this.model.getLocalTransform();
    // location is recomputed through the model after every placement, and steer reads it as its
    // current position.
    this.location = this.model.transformVector(this.location);
    this.velocity = this.model.transformVector(this.velocity);

    
    if (this.boundaries != null) {
      
      for (int idx = 0; idx < this.boundaries.length; idx++)
      {
        // Every boundary follows the world transform's translation.
        this.boundaries[idx].setOrigin(this.world.transform.getTranslationX(), this.world.transform.getTranslationY(), this.world.transform.getTranslationZ());
      }
    }
  }





  
  public final void setBoundaries(Boundary[] boundaries) {
    this.boundaries = boundaries;
  }

  
  public final Vector3 transformPosition(Vector3 out) {
    // Copies the stored integer position into out and returns that same vector, so callers can
    // reuse it.
    out.set(this.posX, this.posY, this.posZ);
    return out;
  }



  
  /**
   * Moves along z only and refreshes location and boundaries. Unlike advance, it leaves velocity
   * untouched.
   */
  public final void translateZ(int delta) {
    this.posZ += delta;
    this.model.translate(0, 0, delta);
    
    this.world.transform = this.model.getLocalTransform();
    this.location = this.model.transformVector(this.location);

    
    if (this.boundaries != null) {
      
      for (int idx = 0; idx < this.boundaries.length; idx++)
      {
        this.boundaries[idx].setOrigin(this.world.transform.getTranslationX(), this.world.transform.getTranslationY(), this.world.transform.getTranslationZ());
      }
    }
  }

  
  public final void update(long ms) {
    // Kept so render can advance the effect by the same elapsed time.
    this.elapsedTime = ms;




    
    this.world.update(ms);
    
    // Kinds 8 and 9 skip the region lookup and always count as hostile and not allied.
    this.world.isHostile = ((this.kind == 8 || this.kind == 9) ? true : 
      GameState.getWorld().isDeflectedPositive(this.kind));
    this.world.isAllied = ((this.kind == 8 || this.kind == 9) ? false : 
      GameState.getWorld().isDeflectedNegative(this.kind));
    
    // The alerted and friendly flags override the region values. If both are set, friendly wins
    // because it is applied last.
    if (this.world.isAlerted()) {
      
      this.world.isHostile = true;
      this.world.isAllied = false;
    } 
    if (this.world.isFriendly()) {
      
      this.world.isAllied = true;
      this.world.isHostile = false;
    } 
    
    // State 6 freezes both drift and stun.
    if (this.state != 6) {
      
      float drift = this.world.getDrift();
      float stun = this.world.getStun();
      
      if (drift > 0.0F) {

        
        // Decay is per call, not per millisecond. A drift of 1.0 drops below 0.05 after 149
        // updates and then snaps to zero.
        drift *= 0.98F;
        
        if (drift < 0.05F) drift = 0.0F;
        
        this.world.setDrift(drift);
      }
      
      if (stun > 0.0F) {
        
        // The stun is a countdown in milliseconds, and the unit stays stunned while it is positive.
        stun -= (float)ms;
        
        this.stunned = true;




        
        if (stun < 0.05F) {
          
          stun = 0.0F;
          this.stunned = false;
        }
        
        this.world.setStun(stun);
      } 
    } 



    
    // Automatic travel moves z forward by 1 unit per millisecond, but not while stunned or dying.
    if (!this.stunned && this.autoMove && this.state != 3 && this.state != 4)
    {
      
      translateZ((int)ms);
    }
    steer(ms);
    
    this.tempPoint = Globals.renderer.getCamera().transformGlobal(this.tempPoint);
    
    this.target.set(this.posX, this.posY, this.posZ);
    this.target.subtract(this.tempPoint, this.tempVector);
    
    // Units further than 28000 from the camera are pulled in to that distance and shrunk to match
    int mag;
    if ((mag = this.tempVector.length()) > 28000) {
      
      this.model.setLocalTransform(this.model.getLocalTransform());
      this.tempVector.normalize();
      this.tempVector.scale(28000);
      this.tempVector.add(this.tempPoint);
      this.model.setTranslationVector(this.tempVector);
      
      // Scale is fixed point with 4096 as 1.0. A unit at 56000 is drawn at 28000 with scale
      // 28000/56000*4096 = 2048, which is half size.
      int magFixed = (int)(28000.0F / mag * 4096.0F);
      this.model.setScale(magFixed, magFixed, magFixed);
    }
    else {
      
      this.model.setScale(4096, 4096, 4096);
      this.model.setTranslation(this.posX, this.posY, this.posZ);
    } 
    
    // Runs only once per death, because state becomes 3 right after.
    if (this.world.getHealth() <= 0 && this.state != 3 && this.state != 4) {
      
      if (this.world.isHostile) {

        
        // A hostile kill is recorded as a result. A non-hostile death instead reports this kind to
        // the level as alerted.
        this.spaceLevel.recordResult(true);
      } else {
        
        this.spaceLevel.onUnitsAlerted(this.kind, false);
      } 
      this.state = 3;
      
      if (this.effect != null) {
        
        this.target = this.model.transformVector(this.target);
        this.effect.startAt(this.target.x, this.target.y, this.target.z);
      } 
      
      // lootable stores hasSpawns(), and it later decides whether the shadow sequence runs in
      // state 4.
      if (this.lootable = hasSpawns())
      {
        setSpeed(0);
      }
      
      // Child nodes of the listed types are switched off for the rest of the break-up.
      SceneNode node = this.model.getFirst();
      
      while (node != null) {
        
        if (node.getType() == 13067 || 
          node.getType() == 13068 || 
          node.getType() == 13070 || 
          node.getType() == 13064 || 
          node.getType() == 13065 || 
          node.getType() == 13071) {
          
          node.setEnabled(false);
        }
        
        node = node.getNext();
      } 






      
      Globals.sound.play(1);
      
      this.timer = 10000;
      
      // startScales and offsets are indexed by child order. The model's child list must stay
      // unchanged while the break-up animation runs.
      int count = 0;
      node = this.model.getFirst();
      
      while (node != null) {
        
        count++;
        node = node.getNext();
      } 
      
      // With more than 3 children, render keeps drawing the model in states 3 and 4 even when the
      // visible flag is off.
      this.hasManyParts = (count > 3);
      
      this.startScales = new Vector3[count];
      this.offsets = new Vector3[count];
      
      int i = 0;
      
      // Each child part gets its own scale and a random drift for the break-up animation
      node = this.model.getFirst();
      
      while (node != null) {
        
        this.tempPoint = node.getLocalScale().copy(this.tempPoint);
        this.tempPoint.clear();
        // Each part gets a random scale factor from 100 to 199 and an offset from -10 to 9 on each
        // axis.
        this.tempPoint.scale(100 + Globals.random.nextInt(100));
        this.startScales[i] = new Vector3(this.tempPoint);
        this.offsets[i++] = new Vector3(-10 + Globals.random.nextInt(20), -10 + Globals.random.nextInt(20), -10 + Globals.random.nextInt(20));





        
        node = node.getNext();
      } 
    } 

    
    boolean breakingUp = false;
    
    switch (this.state) {
      
      case 3: 
        // The unit stays in state 3 until the effect finishes, or moves straight to 4 if there is
        // no effect.
        breakingUp = true;
        if (this.effect != null) {
          
          if (this.effect.isDone()) {
            this.state = 4;
          }
          break;
        } 
        this.state = 4; break;






      
      case 4:
        breakingUp = true;
        // deathTimer collects elapsed ms. The shadow grows by half the elapsed ms on each axis per
        // call.
        this.deathTimer = (int)(this.deathTimer + ms);
        
        if (this.lootable && this.world.isVisibleFlag() && this.shadowNode != null) {
          
          int deltaAmt = (int)ms >> 1;
          this.shadowNode.scale(deltaAmt, deltaAmt, deltaAmt);
          
          // After 45000 ms, the effect restarts at location once and any lock on this unit is
          // dropped. Then deathTimer jumps to 90000 so this branch cannot repeat, and the unit
          // retires when that effect is done.
          if (this.deathTimer > 45000 && this.effect != null) {
            
            if (this.deathTimer < 90000) {

              
              this.effect.startAt(this.location.x, this.location.y, this.location.z);
              
              if (this.spaceLevel.getWorld().lockedTarget == this) {
                this.spaceLevel.getWorld().lockedTarget = null;
              }
              this.deathTimer = 90000;

              break;
            }
            if (this.effect.isDone()) {
              
              this.shadowNode = null;
              this.deathTimer = 0;
              retire();
            } 
          }



          break;
        }
        // Without loot, a visible flag or a shadow, the unit just retires after 45000 ms.
        if (this.deathTimer > 45000) {
          
          retire();
        } 
        break;
      
      // Picks the first active part within 50000 on every axis of location and remembers its
      // position in lastTarget. If none qualifies, lastTarget keeps its earlier value, which
      // starts at the origin.
      case 5:
        if (this.state != 4 && this.state != 3) {
          
          Part[] parts;
          if ((parts = this.world.getParts()) != null) {
            
            this.currentTarget = null;
            
            for (int idx = 0; idx < parts.length; idx++) {
              
              if (parts[idx].isActive()) {
                
                this.tempPoint = parts[idx].getPosition(this.tempPoint);
                if (this.location.x - this.tempPoint.x < 50000 && 
                  this.location.x - this.tempPoint.x > -50000 && 
                  this.location.y - this.tempPoint.y < 50000 && 
                  this.location.y - this.tempPoint.y > -50000 && 
                  this.location.z - this.tempPoint.z < 50000 && 
                  this.location.z - this.tempPoint.z > -50000) {
                  
                  this.currentTarget = this.world.getPartAt(idx);
                  this.tempPoint = this.currentTarget.getPosition(this.tempPoint);
                  this.lastTarget.x = this.tempPoint.x;
                  this.lastTarget.y = this.tempPoint.y;
                  this.lastTarget.z = this.tempPoint.z;
                  break;
                }
              } 
            } 
          } 
        } 
        this.targetDelta.x = this.lastTarget.x - this.location.x;
        this.targetDelta.y = this.lastTarget.y - this.location.y;
        this.targetDelta.z = this.lastTarget.z - this.location.z;
        
        if (this.targetDelta.x < 50000 && this.targetDelta.x > -50000 && this.targetDelta.y < 50000 && this.targetDelta.y > -50000 && this.targetDelta.z < 50000 && this.targetDelta.z > -50000) {

























          
          // Once lastTarget is within 50000 on every axis, the unit leaves state 5 and becomes
          // visible.
          this.state = 1;
          this.world.setVisibleFlag(true);
        } 
        break;
    } 
    
    if (breakingUp) {

      
      this.timer -= (int)ms >> 1;
      if (this.timer < 0) this.timer = 0;
      
      int count = 1;
      SceneNode node = this.model.getFirst();
      while (node != null) {
        
        // Each call shrinks the part's scale by (4096 - ms) and shifts it by its fixed offset. At
        // ms 50 the factor is 4046. Index count-1 matches the order in which the arrays were
        // filled.
        this.startScales[count - 1].scale(4096 - (int)ms);
        node.setScale(this.startScales[count - 1].x, this.startScales[count - 1].y, this.startScales[count - 1].z);
        node.translate(this.offsets[count - 1].x, this.offsets[count - 1].y, this.offsets[count - 1].z);
        
        count++;
        node = node.getNext();
      } 
    } 

    
    // The world copy of the position is synced last, after any steering or travel.
    this.world.posX = this.posX;
    this.world.posY = this.posY;
    this.world.posZ = this.posZ;

  }

  
  public final void render() {
    // The shadow is added before the model and still draws after the model is hidden.
    if (this.shadowNode != null) {
      Globals.renderer.add(this.shadowNode);
    }
    if (this.state == 3 || this.state == 4) {
      
      if (this.effect != null && !this.effect.isDone()) {
        this.effect.update(this.elapsedTime);
      }
      if (this.hasManyParts) {
        Globals.renderer.add(this.model);

        return;
      } 
    } 
    if (!this.world.isVisibleFlag())
      return; 
    Globals.renderer.add(this.model);
  }




  
  /**
   * Only state 4 is rejected. boundaries must be set before calling.
   */
  public final boolean contains(int x, int y, int z) {
    // Both state 3 and state 4 return false here, and boundaries are only read in other states.
    if (this.state != 3 && this.state != 4) {
      
      for (int idx = 0; idx < this.boundaries.length; idx++)
      {
        if (this.boundaries[idx].isInside(x, y, z)) {
          return true;
        }
      }
    } else {
      
      return false;
    } 
    return false;
  }

  
  /**
   * Uses the boundary chosen by the last successful isHitAt. Returns null until boundaries are
   * set.
   */
  public final Vector3 getAim(Vector3 out) {
    if (this.boundaries != null) {
      // boundaryIndex starts at 0, so before any hit the first boundary is used.
      return this.boundaries[this.boundaryIndex].getAim(out);
    }
    return null;
  }

  
  /**
   * Remembers the first containing boundary for getAim. boundaries must be non-null unless the
   * state is 4.
   */
  public final boolean isHitAt(Vector3 position) {
    int x = position.x;
    int y = position.y;
    int z = position.z;

    
    // Unlike contains, state 3 is still tested here.
    if (this.state != 4) {
      
      for (int idx = 0; idx < this.boundaries.length; idx++) {
        
        if (this.boundaries[idx].contains(x, y, z)) {
          
          this.boundaryIndex = idx;
          return true;
        } 
      } 
    }
    return false;
  }

  /**
   * tempPoint is a scratch vector reused by update and the state-5 search.
   */
  private Vector3 tempPoint = new Vector3();
  private boolean stunned;
  private int deathTimer;
  private Vector3 destination;

  /** A passive freighter keeps its place unless given a destination; an active one drifts on. */
  public final void setPassive(boolean passive) {
    setAutoMove(!passive);
  }

  /** Orders a flight to the point at the part's cruise speed. */
  public final void setDestination(int x, int y, int z) {
    this.destination = new Vector3(x, y, z);
  }

  public final boolean hasArrived() {
    // Needs exact integer equality with the destination on all three axes.
    return this.destination != null && this.posX == this.destination.x && this.posY == this.destination.y && this.posZ == this.destination.z;
  }

  public final boolean isIdle() {
    return this.destination == null || hasArrived();
  }

  private void steer(long ms) {
    // Steering stops while stunned or dying, and also when there is no destination.
    if (this.destination == null || this.stunned || this.state == 3 || this.state == 4 || this.model == null) return;
    this.tempVector.set(this.destination);
    this.tempVector.subtract(this.location);
    // The step grows with cruise speed and elapsed time: cruise 10 and ms 40 give 10*40/20 = 20
    // units. When the remaining distance is within one step, the whole remaining vector is added.
    int step = this.world.getCruiseSpeed() * (int) ms / 20;
    if (this.tempVector.length() > step) this.tempVector.scaleTo(step);
    this.location.add(this.tempVector);
    advance(this.location.x, this.location.y, this.location.z);
  }
}
