package robo.util.random;

import java.nio.FloatBuffer;

/**
 * Random sequence generator based on the Sobol sequence
 *
 */
public final class SobolSequence {

  /**
   * 2D sobol sequence
   */
  public static final class Sobol2D
  {
    /**
     * Constant used to create the sequence.
     * */
    private static final int[] D = new int [33]; static {
    // Each entry is the previous one XORed with itself shifted right by one: D[1] = 0xC0000000 and
    // D[2] = 0xA0000000. D[32] stays 0, so c = 32 (when i is -1) stays in bounds.
    D[0] = 0x80000000;
    int c = 0x80000000;
    for(int i =1; i<32;i++){
      c = c^(c>>>1);
      D[i] = c;
    }
    }

    /**
     * Internal state
     */
    private int i;

    /**
     * Private sampling values (sobol point) (2D only)
     */
    private int d0,d1;

    public Sobol2D( int seedX, int seedY)
    {
      seed(seedX, seedY);
    }

    public Sobol2D()
    {
      seed(0,0);
    }

    /**
     * Update the internal state.
     * */
    private final void updateState()
    {
      // c is the lowest zero bit of i, the bit that changes between the Gray codes of i and i+1,
      // so each step flips one direction number per axis. From seed 0 the first axis gives 0, 0.5,
      // 0.75, 0.25.
      int c = Integer.numberOfTrailingZeros(~i);
      d1 = d1 ^ D[c];
      // The shift binds tighter than ^, so this is d0 ^ (0x80000000 >>> c).
      d0 = d0 ^ 0x80000000 >>> c;
      i++;
    }

    /**
     * Get the current sequence position. Used alongside {@link #seek(int) seek}.
     */
    public final int getPos()
    {
      return this.i;
    }

    /**
     * Jump to a specific point in the sequence
     */
    public final void seek(int num)
    {
      // The state after n steps is the seed XOR the direction numbers at the set bits of gray(n),
      // so XORing both Gray codes gives the bits to flip. Seeking from 0 by 3 gives gray(3) = 2,
      // so only direction 1 flips. A negative num moves backwards, and n wraps on int overflow.
      final int n = i + num;
      final int a = i^(i>>>1);
      final int b = n^(n>>>1);
      final int d = a^b;

      int c = 0;
      int tmp = d;
      while(tmp!=0)
      {
        if((tmp&1) != 0) {
          d0 = d0 ^ (0x80000000>>>c);
          d1 = d1 ^ D[c];
        }
        tmp >>>= 1;
        c++;

      }
      i = n;
    }

    /**
     * Seed sequence from given seed. Doesn't move through the sequence.
     * */
    public final void seed(int s0, int s1)
    {
      // The seeds are XORed into every later point rather than choosing a start position.
      // seed(0,0) gives the plain sequence, starting at (0,0).
      d0 = s0; d1 = s1;
      this.i = 0;
    }

    /**
     * Get the next sample in the series.
     * Truncates closed range of int to 24 bit, range [0,2^24]*2^-24
     * */
    public final void next(float[] v, int off)
    {
      // Emits the current point before advancing. d>>>8 keeps the top 24 bits and the factor is
      // 2^-24, so 0xFFFFFFFF maps to 0.99999994 and 1.0 is never produced.
      v[off++] = (float)(d0>>>8) * 5.9604645e-08F;
      v[off++] = (float)(d1>>>8) * 5.9604645e-08F;

      updateState();
    }

    public final void next(float[] v)
    {
      next(v,0);
    }

    /**
     * Put the next sample to the float buffer
     */
    public final void next(FloatBuffer fb)
    {
      fb.put((float)(d0>>>8) * 5.9604645e-08F);
      fb.put((float)(d1>>>8) * 5.9604645e-08F);
      updateState();
    }

  }


  /**
   * 3D sobol sequence
   */
  public static final class Sobol3D
  {
    /**
     * Even entries hold the second axis, built the same way as Sobol2D's table. Odd entries hold
     * the third axis, built by the recurrence s1 ^ s0 ^ (s0 >>> 2) from D[1] = D[0] and D[3] =
     * D[2]. For example, D[5] = 0xC0000000 ^ 0x80000000 ^ 0x20000000 = 0x60000000. D[64] and D[65]
     * stay 0, so c = 32 (when i is -1) stays in bounds.
     */
    private final static int[] D = new int [66]; static {

    int c = 0x80000000;
    D[0]=c;

    for(int i =2; i<64;i+=2){
      c = c^(c>>>1);
      D[i] = c;
    }
    D[1] = D[0];
    int s0 = D[1];
    int s1 = D[3]  = D[2];
    for(int i = 4; i<64; i+=2)
    {
      int t = s1;
      s1 = s1^s0^(s0>>>2);
      s0 = t;
      D[i+1] = s1;

    }
    }

    /**
     * Private sampling values (sobol point) 3 d only
     */
    private int d0,d1,d2;

    /**
     * Current position along sequence
     * */
    private int i;

    /**
     * Starts at position 0 with no shift.
     */
    public Sobol3D(){
      i = 0;
      d0 = d1 = 0;
      d2 = 0;
    }
    /**
     * Seed sequence from given seed. Doesn't move through the sequence.
     * */
    public final void seed(int s0, int s1, int s2)
    {
      d0 = s0; d1 = s1; d2 = s2;
      this.i = 0;

    }

    /**
     * Get the current sequence position. Used alongside {@link #seek(int) seek}.
     */
    public final int getPos()
    {
      return this.i;
    }


    /**
     * Update the internal state.
     * */
    private final void updateState()
    {
      int c = Integer.numberOfTrailingZeros(~i);
      int o = c+c;
      d0 = d0 ^ 0x80000000 >>> c;
      d1 = d1 ^ D[o];
      d2 = d2 ^ D[o+1];
      i ++;
    }

    /**
     * Jump to a specific point in the sequence as defined by {@link #getPos() getpos}
     */
    public final void seek(int num)
    {
      final int n = i + num;
      final int a = i^(i>>>1);
      final int b = n^(n>>>1);
      final int d = a^b;

      int c = 0;
      int tmp = d;
      while(tmp!=0)
      {
        if((tmp&1) != 0) {
          d0 = d0 ^ (0x80000000>>>c);
          d1 = d1 ^ D[c+c];
          d2 = d2 ^ D[c+c+1];
        }
        tmp >>>= 1;
        c++;

      }
      i = n;
    }


    /**
     * Get the next sample in the series.
     * Truncates closed range of int to 24 bit, range [0,2^24]*2^-24
     * */
    public final void next(float[] v, int off)
    {


      v[off++] = (float)(d0>>>8) * 5.9604645e-08F;
      v[off++] = (float)(d1>>>8) * 5.9604645e-08F;
      v[off++] = (float)(d2>>>8) * 5.9604645e-08F;

      updateState();
    }

    public final void next(float[] v)
    {
      next(v,0);
    }

    /**
     * Put the next sample to the float buffer
     */
    public final void next(FloatBuffer fb)
    {
      fb.put((float)(d0>>>8) * 5.9604645e-08F);
      fb.put((float)(d1>>>8) * 5.9604645e-08F);
      fb.put((float)(d2>>>8) * 5.9604645e-08F);
      updateState();
    }
  }

  /**
   * Overly simplistic (but fast) implementation of a sobol like 2D sequence.
   *
   * In other words the input point which we're varying (i) is linear and
   * we're randomly permutating the other axis.
   *
   * */
  public static final class SobolFixed2D
  {
    /**
     * Internal state
     */
    private int i;

    /**
     * Private sampling values (sobol point)
     */
    private int d0;

    /**
     * Reciprocal of the length of the sequence we're iterating through
     */
    private float rlength;

    /**
     * Only the first-axis step is set here; i and d0 start at 0.
     */
    public SobolFixed2D( int length)
    {
      setLength(length);
    }

    /**
     * Update the internal state.
     * */
    private final void updateState()
    {
      int c = Integer.numberOfTrailingZeros(~i);
      d0 = d0 ^ (0x80000000 >>> c);
      i++;
    }

    /**
     * Set length of sequence
     */
    public final void setLength(int length)
    {
      // The position is not reset, so the first output reaches 1 or more once i reaches length. A
      // length of 0 makes rlength infinite and gives NaN at i = 0.
      rlength = 1.f/length;
    }

    /**
     * Get the current sequence position.
     */
    public final int getPos()
    {
      return this.i;
    }

    /**
     * Seed sequence from given seed.
     * */
    public final void seed(int s0)
    {
      d0 = s0;
      this.i = 0;
    }

    /**
     * Get the next sample in the series. Truncates closed range of int to 24 bit, range [0,2^24]*2^-24
     * */
    public final void next(float[] v, int off)
    {
      // The first axis is i/length, so length 4 gives 0, 0.25, 0.5, 0.75.
      v[off++] = (float)(i)*rlength;
      v[off++] = (float)(d0>>>8) * 5.9604645e-08F;

      updateState();
    }

    public final void next(float[] v)
    {
      next(v,0);
    }

    /**
     * Put the next sample to the float buffer
     */
    public final void next(FloatBuffer fb)
    {
      fb.put((float)(i)*rlength);
      fb.put((float)(d0>>>8) * 5.9604645e-08F);
      updateState();
    }

  }

  /**
   * 3D sobol like sequence whose first axis is linear
   */
  public static final class SobolFixed3D
  {
    /**
     * Constant used to create the sequence.
     * */
    private final static int[] D = new int [33]; static {
    // This is the same table as Sobol2D, so the second and third outputs follow Sobol2D's two
    // axes.
    D[0] = 0x80000000;
    int c = 0x80000000;
    for(int i =1; i<32;i++){
      c = c^(c>>>1);
      D[i] = c;
    }
    }

    /**
     * Internal state
     */
    private int i;

    /**
     * Private sampling values (sobol point)
     */
    private int d0;
    private int d1;

    /**
     * Reciprocal of the length of the sequence we're iterating through
     */
    private float rlength;

    public SobolFixed3D( int length)
    {
      setLength(length);
    }

    /**
     * Update the internal state.
     * */
    private final void updateState()
    {
      int c = Integer.numberOfTrailingZeros(~i);
      d0 = d0 ^ (0x80000000 >>> c);
      d1 = d1 ^ D[c];
      i++;
    }

    /**
     * Get the current sequence position.
     */
    public final int getPos()
    {
      return this.i;
    }

    /**
     * Set length of sequence
     */
    public final void setLength(int length)
    {
      rlength = 1.f/length;
    }

    /**
     * Seed sequence from given seed.
     * */
    public final void seed( int s0, int s1)
    {
      d0 = s0; d1 = s1;
      this.i = 0;
    }

    /**
     * Get the next sample in the series.
     * Truncates closed range of int to 24 bit, range [0,2^24]*2^-24
     * */
    public final void next(float[] v, int off)
    {
      v[off++] = (float)(i)*rlength;
      v[off++] = (float)(d0>>>8) * 5.9604645e-08F;
      v[off++] = (float)(d1>>>8) * 5.9604645e-08F;

      updateState();
    }

    public final void next(float[] v)
    {
      next(v,0);
    }

    /**
     * Put the next sample to the float buffer
     */
    public final void next(FloatBuffer fb)
    {
      fb.put((float)(i)*rlength);
      fb.put((float)(d0>>>8) * 5.9604645e-08F);
      fb.put((float)(d1>>>8) * 5.9604645e-08F);
      updateState();
    }
  }

}
