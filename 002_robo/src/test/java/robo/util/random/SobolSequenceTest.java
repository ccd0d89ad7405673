/*
 * Checks that seeking a 3D Sobol sequence to -1 puts it one step before the start, so that the
 * next sample is taken at position 0.
 */
package robo.util.random;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SobolSequenceTest {

    @Test
    void sobol3DGivesASampleAfterSeekingBackToMinusOne() {
        SobolSequence.Sobol3D sobol = new SobolSequence.Sobol3D();
        sobol.seek(-1);
        float[] v = new float[3];
        sobol.next(v);
        assertEquals(0, sobol.getPos());
    }
}
