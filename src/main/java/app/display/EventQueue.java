/*
 * Keeps ten reusable slots in a fixed array. pop takes the head only when it is occupied, clears
 * it and moves it to the end, so slot objects rotate rather than being created.
 */
package app.display;

public class EventQueue {
    QueueSlot[] slots = new QueueSlot[10];

    public EventQueue() {
        for (int i = 0; i < 10; i++) this.slots[i] = new QueueSlot();
    }

    public QueueSlot pop() {
        QueueSlot slot = this.slots[0];
        if (slot.occupied) {
            slot.occupied = false;
            for (int i = 0; i < 9; i++) {
                this.slots[i] = this.slots[i + 1];
            }
            this.slots[9] = slot;
        } else {
            // Only the head is checked; later occupied slots are not returned while it is empty.
            slot = null;
        }
        return slot;
    }

    public void clearOccupied() {
        for (int i = 0; i < 10; i++) this.slots[i].occupied = false;
    }
}
