package app.display;

import app.audio.Assets;
import com.jaltebex.freecell.GameActivity;

public class TouchManager {
    public CardSlot[] slots = new CardSlot[22];

    public TouchManager() {
        for(int i=0; i<22; i=i+1){
            this.slots[i] = new CardSlot();
        }
    }

    public void activateSlot(int index) {
        slots[index].enabled= true;

        // reset state to default
        slots[index].touching = false;
        slots[index].pressed = false;
        slots[index].armed = false;
        slots[index].released = false;
        slots[index].dragging = false;
    }

    public int addSlot(int id, int tag, float centerX, float centerY, float halfWidth, float halfHeight) {
        return allocateSlot(id, tag, centerX, centerY, halfWidth, halfHeight, "");
    }

    /**
     * Takes the first slot with id 0 and returns its index, or -1 when all 22 are used. New slots
     * start disabled until activateSlot is called.
     */
    public int allocateSlot(int id, int tag, float centerX, float centerY, float halfWidth, float halfHeight, String label) {
        for(int i=0; i<22; i=i+1){
            if(slots[i].id == 0) {
                slots[i].id = id;
                slots[i].enabled = false;
                slots[i].tag = tag;
                slots[i].centerX = centerX;
                slots[i].centerY = centerY;
                slots[i].halfWidth = halfWidth;
                slots[i].halfHeight = halfHeight;
                slots[i].label = label;
                return i;
            }
        }
        return -1;
    }

    public void resetAll(){
        for(int i=0; i<22; i=i+1){
            slots[i].enabled = false;
            slots[i].touching = false;
            slots[i].pressed = false;
            slots[i].released = false;
            slots[i].armed = false;
            slots[i].dragging = false;
        }
    }

    public void deactivateSlot(int index) {
        // reset state to default
        slots[index].enabled = false;
        slots[index].touching = false;
        slots[index].pressed = false;
        slots[index].armed = false;
        slots[index].released = false;
        slots[index].dragging = false;
    }

    /**
     * Reads and clears released, so each tap is reported once; the click sound plays only when a
     * tap is consumed.
     */
    public boolean consumeRelease(int index) {
        if(slots[index].released){
            if(GameActivity.saveData.effectSound){
                Assets.clickSound.play(0.35F);
            }
        }
        boolean wasReleased =  slots[index].released;
        slots[index].released = false;
        return wasReleased;
    }

    public void onPress(float x, float y) {
        for(int i=0; i<22; i=i+1){
            // A slot is in use only while id is nonzero, so id 0 must never be passed to
            // allocateSlot.
            if(slots[i].id == 0) return; // slots are filled in order, so the first unused one ends the list
            slots[i].armed = false; // a press anywhere ends an earlier press that was released outside

            // skip disabled slots and those outside the touch margin
            if(!slots[i].enabled) continue;
            // The 32-unit margin lets a press just outside the box still clear touching; only a
            // press strictly inside sets it.
            if(x < slots[i].centerX-slots[i].halfWidth - 32 || x > slots[i].centerX + slots[i].halfWidth+ 32) continue;
            if(y < slots[i].centerY-slots[i].halfHeight - 32 || y > slots[i].centerY + slots[i].halfHeight+ 32) continue;

            // clear touching on this slot
            slots[i].touching = false;
            // Bounds are strict, so a point exactly on an edge counts as outside.
            if (x > slots[i].centerX - slots[i].halfWidth && x < slots[i].centerX + slots[i].halfWidth && y > slots[i].centerY - slots[i].halfHeight && y < slots[i].centerY + slots[i].halfHeight) {
                slots[i].touching = true;
                slots[i].pressed = true;
                slots[i].armed = true;
                // grabX/grabY keep where the press landed relative to the center; touchX/Y is
                // updated on later moves too. A press at (110, 50) on a slot centered at (100, 40)
                // stores 10 and 10.
                slots[i].touchX = x - slots[i].centerX;
                slots[i].touchY = y - slots[i].centerY;
                slots[i].grabX = x - slots[i].centerX;
                slots[i].grabY = y - slots[i].centerY;
            }
        }
    }

    public void onRelease(float x, float y) {
        for(int i=0; i<22; i=i+1){
            if(slots[i].id == 0) return; // slots are filled in order, so the first unused one ends the list

            // skip disabled slots and those outside the touch margin
            if(!slots[i].enabled) continue;
            if(x < slots[i].centerX-slots[i].halfWidth - 32 || x > slots[i].centerX + slots[i].halfWidth+ 32) continue;
            if(y < slots[i].centerY-slots[i].halfHeight - 32 || y > slots[i].centerY + slots[i].halfHeight+ 32) continue;

            // clear touching on this slot
            slots[i].touching = false;
            if (x > slots[i].centerX - slots[i].halfWidth && x < slots[i].centerX + slots[i].halfWidth && y > slots[i].centerY - slots[i].halfHeight && y < slots[i].centerY + slots[i].halfHeight) {
                // released is set only when a press inside armed the slot first, so a drag that
                // starts elsewhere and ends here does not count as a tap.
                if(slots[i].armed){
                    slots[i].released = true;
                    slots[i].armed = false;
                }
                slots[i].touchX = x - slots[i].centerX;
                slots[i].touchY = y - slots[i].centerY;
            }
        }
    }

    public void onDrag(float x, float y){
        for(int i=0; i<22; i=i+1){
            if(slots[i].id == 0) return; // slots are filled in order, so the first unused one ends the list

            // skip disabled slots and those outside the touch margin
            if(!slots[i].enabled) continue;
            if(x < slots[i].centerX-slots[i].halfWidth - 32 || x > slots[i].centerX + slots[i].halfWidth+ 32) continue;
            if(y < slots[i].centerY-slots[i].halfHeight - 32 || y > slots[i].centerY + slots[i].halfHeight+ 32) continue;

            // track whether the pointer is inside this slot
            if (x > slots[i].centerX - slots[i].halfWidth && x < slots[i].centerX + slots[i].halfWidth && y > slots[i].centerY - slots[i].halfHeight && y < slots[i].centerY + slots[i].halfHeight) {
                slots[i].dragging = true;
                slots[i].touchX = x - slots[i].centerX;
                slots[i].touchY = y - slots[i].centerY;
                // Entering the slot during a drag without a prior touch records the entry point as
                // the grab point.
                if(!slots[i].touching){
                    slots[i].grabX =  x - slots[i].centerX;
                    slots[i].grabY =  y - slots[i].centerY;
                }
                slots[i].touching = true;

            } else {
                slots[i].touching = false;
            }
        }
    }

    public void setPosition(int index, float x, float y) {
        if(slots[index].id != 0){
            slots[index].centerX = x;
            slots[index].centerY = y;
        }
    }

    /**
     * Values are stored as half extents, so w and h are half the full width and height. Unused
     * slots are ignored.
     */
    public void setSize(int index, float w, float h) {
        if(slots[index].id != 0){
            slots[index].halfWidth = w;
            slots[index].halfHeight = h;
        }
    }
}
