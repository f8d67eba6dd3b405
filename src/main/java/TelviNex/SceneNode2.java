package TelviNex;

/**
 * A node that recomputes its own transform and bounds, then applies its own child updatables.
 */
public final class SceneNode2
  extends Model
{
  private Updatable[] children = null;

  /**
   * The array grows by exactly one slot per call, so adding n children copies on the order of n²
   * elements. It stays null until the first add.
   */
  public final void addChild(Updatable u) {
    if (children == null) {
      children = new Updatable[1];
      children[0] = u;
    }
    else {
      Updatable[] a = new Updatable[children.length + 1];
      System.arraycopy(children, 0, a, 0, children.length);
      a[children.length] = u;
      children = a;
    } 
  }

  /**
   * force makes the transform and bounds be recomputed even when this node is not marked dirty.
   */
  public final void refresh(boolean force) {
    if (children != null) {
      if (dirty || force) {
        
        if (transformDirty || force) {
          if (parent != null) {
            // The global transform is the parent's global transform times this node's local one. A
            // root node just copies its local transform.
            globalTransform = parent.globalTransform.multiply(localTransform, globalTransform);
          }
          else {
            globalTransform.set(localTransform);
          } 
        }
        
        for (SceneNode node = head; node != null; node = node.next) {
          node.updateTransform((transformDirty || force)); }
        
        // bounds restart at this node's own translation, then absorb the bounds of every child node.
        bounds.set(globalTransform.getTranslationX(), globalTransform.getTranslationY(), globalTransform.getTranslationZ(), 0);

        
        for (SceneNode node = head; node != null; node = node.next) {
          bounds.merge(node.bounds);
        }
        
        dirty = false;
        transformDirty = false;
      } 
      
      // Children are applied from the last added to the first, and disabled ones are skipped.
      for (int i = children.length - 1; i >= 0; i--) {
        if (children[i].isEnabled()) children[i].apply();
      
      } 
    } 
    if (dirty || force) {
      
      if (transformDirty || force) {
        if (parent != null) {
          globalTransform = parent.globalTransform.multiply(localTransform, globalTransform);
        }
        else {
          globalTransform.set(localTransform);
        } 
      }
      
      for (SceneNode node = head; node != null; node = node.next) {
        node.updateTransform((transformDirty || force)); }
      
      bounds.set(globalTransform.getTranslationX(), globalTransform.getTranslationY(), globalTransform.getTranslationZ(), 0);

      
      for (SceneNode node = head; node != null; node = node.next) {
        bounds.merge(node.bounds);
      }
      
      dirty = false;
      transformDirty = false;
    } 
  }
}
