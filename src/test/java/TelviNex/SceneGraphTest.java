/*
 * Builds small node trees in memory and checks their results by number. It covers world positions
 * after refresh, camera projection to screen pixels, cull results, and where the IK node leaves
 * the camera looking.
 */
package TelviNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** World transforms through the group chain, the camera's projection and cull, the IK aim, and a model's copy. */
public class SceneGraphTest {
    @Test
    public void childWorldPositionFollowsTurnedAndMovedParent() {
        SceneNode2 root = new SceneNode2();
        Model group = new Model();
        Renderable leaf = Renderable.create(0, 1, (byte) 2);
        root.addChild(group);
        group.addChild(leaf);
        root.setPosition(1000, 0, 0);
        // The turn of 1024 on the group carries the leaf's local z of 2000 onto world x, so with
        // the parent's 1000 it lands at x 3000, within 2 for rounding.
        group.setRotation(0, 1024, 0);
        leaf.setPosition(0, 0, 2000);
        root.refresh(true);
        Vector3 p = leaf.getWorldPosition(new Vector3());
        assertEquals(3000, p.x, 2);
        assertEquals(0, p.y);
        assertEquals(0, p.z, 2);
    }

    @Test
    public void cameraProjectsPointInFrontAndCullsSphereBehind() {
        Camera cam = Camera.create(176, 220, 1024, 10, 30000);
        cam.setPosition(0, 0, 5000);
        cam.prepare();
        Vector3 p = cam.project(new Vector3(0, 0, 4000));
        // A point straight ahead of the camera projects to the centre of the 176 by 220 screen, 88
        // and 110, with negative z.
        assertEquals(88, p.x);
        assertEquals(110, p.y);
        assertTrue(p.z < 0);
        assertTrue(cam.project(new Vector3(100, 100, 4000)).x > 88);
        Vector3 label = new Vector3(0, 0, 4000);
        // project writes into the vector it is given, so label itself holds the screen point
        // afterwards.
        cam.project(label); // the bar writes a person's name where this leaves the point
        assertEquals(110, label.y);
        BoundingVolume front = new BoundingVolume();
        front.set(0, 0, 0, 100);
        BoundingVolume behind = new BoundingVolume();
        behind.set(0, 0, 8000, 100);
        assertEquals(1, cam.cullTest(front));
        assertEquals(0, cam.cullTest(behind));
    }

    @Test
    public void copyOfAModelTakesATexture() {
        TextTest.setUpScreen();
        // The test passes if copying and texturing the loaded model raise nothing; there is no
        // assertion.
        SceneNode copy = Factory.loadModel(5).copy();
        ((Renderable) copy).setTexture(Factory.getTexture(1));
    }

    @Test
    public void ikTurnsEndBoneToFaceStartBone() {
        SceneNode2 root = new SceneNode2();
        Renderable start = Renderable.create(0, 1, (byte) 2);
        Camera cam = Camera.create(176, 220, 1024, 10, 30000);
        root.addChild(start);
        root.addChild(cam);
        start.setPosition(3000, 500, 0);
        IkSolver ik = new IkSolver(start, cam);
        root.addChild(ik);
        root.refresh(true);
        root.refresh(true);
        cam.prepare();
        Vector3 p = cam.project(start.getWorldPosition(new Vector3()));
        assertEquals(88, p.x, 1);
        assertEquals(110, p.y, 1);
        assertTrue(p.z < 0);
    }
}
