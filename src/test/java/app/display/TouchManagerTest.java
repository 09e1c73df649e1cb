/*
 * Feeds raw press, drag and release coordinates to TouchManager against one active slot whose
 * origin is (100, 40). It checks the click, drag and activation rules through the slot's public
 * fields. Sound effects are switched off before the manager is built.
 */
package app.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaltebex.freecell.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchManagerTest {

    private TouchManager touch;
    private int slot;

    @Before
    public void setUp() {
        GameActivity.saveData = new SaveData(RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE), "touch");
        GameActivity.saveData.effectSound = false;
        touch = new TouchManager();
        // The offsets below are measured from 100 and 40, the third and fourth arguments.
        slot = touch.addSlot(7, 0, 100, 40, 50, 20);
        touch.activateSlot(slot);
    }

    @Test
    public void pressAndReleaseInsideGiveOneClick() {
        touch.onPress(110, 50);
        assertTrue(touch.slots[slot].pressed);
        touch.onRelease(120, 45);
        // A click can be consumed only once; the second call finds it gone.
        assertTrue(touch.consumeRelease(slot));
        assertFalse(touch.consumeRelease(slot));
    }

    @Test
    public void aClickNeedsBothPressAndReleaseInside() {
        touch.onPress(110, 50);
        touch.onRelease(160, 40); // just past the right edge, inside the margin
        touch.onRelease(400, 40); // far away
        assertFalse(touch.consumeRelease(slot));

        touch.onPress(400, 40);
        // A press that starts outside and is dragged in is not a click either.
        touch.onDrag(110, 50);
        touch.onRelease(110, 50);
        assertFalse(touch.consumeRelease(slot));
    }

    @Test
    public void dragKeepsTheGrabPointAndFollowsThePointer() {
        touch.onPress(110, 50);
        touch.onDrag(130, 30);
        CardSlot s = touch.slots[slot];
        assertTrue(s.dragging && s.touching);
        // The grab point is the press point minus the origin, (110 - 100, 50 - 40). The touch
        // point is the current point minus the origin, (130 - 100, 30 - 40).
        assertEquals(10f, s.grabX, 0f);
        assertEquals(10f, s.grabY, 0f);
        assertEquals(30f, s.touchX, 0f);
        assertEquals(-10f, s.touchY, 0f);
        touch.onDrag(155, 30);
        // At x 155 touching turns false.
        assertFalse(s.touching);

        touch.deactivateSlot(slot);
        touch.activateSlot(slot);
        touch.onDrag(90, 45); // entering without a press takes the entry point as the grab point
        // The grab point becomes (90 - 100, 45 - 40).
        assertEquals(-10f, s.grabX, 0f);
        assertEquals(5f, s.grabY, 0f);
    }

    @Test
    public void disabledOrReleasedSlotsDoNotReact() {
        // A second slot at y 140 is pressed and released over but was never activated.
        int idle = touch.addSlot(8, 0, 100, 140, 50, 20); // allocated, never activated
        touch.onPress(110, 140);
        touch.onRelease(110, 140);
        assertFalse(touch.slots[idle].pressed);
        assertFalse(touch.consumeRelease(idle));

        touch.onPress(110, 50);
        // Deactivating the slot between press and release drops the pending click.
        touch.deactivateSlot(slot);
        touch.onRelease(110, 50);
        assertFalse(touch.consumeRelease(slot));

        touch.activateSlot(slot);
        touch.onPress(110, 50);
        touch.onRelease(110, 50);
        // resetAll throws away a finished click, and after it a press no longer marks the slot
        // pressed.
        touch.resetAll();
        assertFalse(touch.consumeRelease(slot));
        touch.onPress(110, 50);
        assertFalse(touch.slots[slot].pressed);
    }
}
