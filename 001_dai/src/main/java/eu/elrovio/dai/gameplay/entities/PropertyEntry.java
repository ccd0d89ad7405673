package eu.elrovio.dai.gameplay.entities;

/**
 * A named property of an entity, held as text (and optionally as the object it was made from),
 * with a timer in world ticks. A timer of 0 never runs out; a positive one counts down once per
 * tick and makes the property due in the tick it reaches 0.
 */
public class PropertyEntry {

    private String name;
    private String value;
    private Object objectValue;
    private long timeLeft;
    private boolean due;

    public PropertyEntry(String name, String value, long timeLeft) {
        this.name = name;
        this.value = value;
        this.timeLeft = timeLeft;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The object given to setObjectValue, or the text value if none was given.
     */
    public Object getValueAsObject() {
        return objectValue != null ? objectValue : value;
    }

    public boolean getValueAsBoolean() {
        return Boolean.parseBoolean(value);
    }

    public int getValueAsInteger() {
        return Integer.parseInt(value);
    }

    public double getValueAsDouble() {
        return Double.parseDouble(value);
    }

    public float getValueAsFloat() {
        return Float.parseFloat(value);
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTime(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sets the value and restarts the timer.
     */
    public void setValue(String value, long timeLeft) {
        this.value = value;
        this.timeLeft = timeLeft;
    }

    public void setObjectValue(Object objectValue) {
        this.objectValue = objectValue;
    }

    /**
     * Counts one tick off a running timer.
     */
    public void decreaseTime() {
        due = false;
        if (timeLeft > 0) {
            timeLeft--;
            due = timeLeft == 0;
        }
    }

    /**
     * True if the last decreaseTime ran the timer out.
     */
    public boolean needsUpdate() {
        return due;
    }

    public String toString() {
        return name + "=" + value + " (" + timeLeft + ")";
    }

}
