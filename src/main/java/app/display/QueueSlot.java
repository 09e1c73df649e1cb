package app.display;

/**
 * One EventQueue entry: a short id and whether pop may hand it out.
 */
public class QueueSlot {
    public short id;
    public boolean occupied;
}
