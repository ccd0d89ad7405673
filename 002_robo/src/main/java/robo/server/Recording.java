/*
 * Ordered list of key frames collected during a run and carried inside ExecResult. append() adds
 * at the end, and getKeyFrames() returns the live list, so changes made through it alter the
 * recording.
 */
package robo.server;

import java.util.ArrayList;
import java.util.Arrays;

/** 
 * A sequence of key frames recorded during a run.
 */
public class Recording {

    private ArrayList<KeyFrame> keyFrames;

    public Recording() {
        this.keyFrames = new ArrayList<KeyFrame>();
    }

    /**
     * Keeps the given list itself, so the caller and the recording share it.
     */
    public Recording(ArrayList<KeyFrame> keyFrames)
    {
        this.keyFrames = keyFrames;
    }

    public ArrayList<KeyFrame> getKeyFrames() {
        return keyFrames;
    }

    public void append(KeyFrame keyFrame) {
        keyFrames.add(keyFrame);
    }

    @Override
    public String toString() {
        return "Recording{" +
            "keyFrames=" + keyFrames +
            '}';
    }


    public static class KeyFrame {

        public String sprite;
        public String[] action;
        public int src;
        public int score;

        /**
         * Null sprite and action and -1 for src and score mark a frame whose fields were never
         * set.
         */
        public KeyFrame() {
            this(null, null, -1, -1);
        }

        public KeyFrame(String sprite, String[] action, int src, int score)
        {
            this.sprite = sprite;
            this.action = action;
            this.src = src;
            this.score = score;
        }

        @Override
        public String toString() {
            return "KeyFrame{" +
                "action=" + (action == null ? null : Arrays.asList(action)) +
                ", sprite='" + sprite + '\'' +
                ", src=" + src +
                ", score=" + score +
                '}';
        }
    }

}
