/*
 * Static helpers for an Android Matrix. They read its rotation, per-axis scale and raw entries,
 * and map points or vectors. Every call shares the static scratch objects p1, p2, matVals and
 * point. getValue and isValid lock on matVals; the other methods write p1, p2 and point without a
 * lock.
 */
package com.selverel.math;

import android.graphics.Matrix;

public class MatrixUtils
{
    private static Vector2D p1 = new Vector2D();
    private static Vector2D p2 = new Vector2D();
    private static float[] matVals = new float[9];
    private static float[] point = new float[2];

    /**
     * Maps the unit x vector without translation, and atan2 of the result gives the rotation. A
     * 90° rotation turns (1,0) into (0,1), and atan2 returns π/2, which is 90 degrees.
     */
    static public float getAngle(Matrix mat, boolean inDegree)
    {
        p1.set(1, 0);
        mapVector(mat, p1);
        double angle = Math.atan2(p1.y, p1.x);
        if (inDegree)
        {
            angle = 180.0 * angle / Math.PI;
        }
        return (float) angle;
    }

    /**
     * Maps the origin and (1,0) as points and takes their distance, so translation cancels. A
     * matrix scaled by 2 gives (0,0) and (2,0), distance 2.
     */
    static public float getScaleX(Matrix mat)
    {
        p1.set(0, 0);
        p2.set(1, 0);
        mapPoint(mat, p1);
        mapPoint(mat, p2);
        p1.sub(p2);
        return p1.length();
    }

    static public float getScaleY(Matrix mat)
    {
        p1.set(0, 0);
        p2.set(0, 1);
        mapPoint(mat, p1);
        mapPoint(mat, p2);
        p1.sub(p2);
        return p1.length();
    }

    /**
     * The index follows the 9-value row-major layout of Matrix.getValues.
     */
    static public float getValue(Matrix mat, int index)
    {
        synchronized (matVals)
        {
            mat.getValues(matVals);
            return matVals[index];
        }
    }

    public static void mapPoint(Matrix matrix, Vector2D vector)
    {
        point[0] = vector.x;
        point[1] = vector.y;
        matrix.mapPoints(point);
        vector.x = point[0];
        vector.y = point[1];
    }

    /**
     * Treats src as interleaved x,y pairs; results are truncated by the int cast, so 2.7 becomes 2
     * and -2.7 becomes -2. dst must hold at least src.length entries.
     */
    public static void mapPoints(Matrix matrix, int[] src, int[] dst)
    {
        int size = src.length;
        float[] srcF = new float[size];
        float[] dstF = new float[size];

        for (int i = 0; i < size; ++i)
        {
            srcF[i] = src[i];
            dstF[i] = 0;
        }

        matrix.mapPoints(dstF, srcF);

        for (int i = 0; i < size; ++i)
        {
            dst[i] = (int) dstF[i];
        }
    }

    /**
     * Unlike mapPoint, mapVectors ignores the matrix translation.
     */
    public static void mapVector(Matrix mat, Vector2D vector)
    {
        point[0] = vector.x;
        point[1] = vector.y;
        mat.mapVectors(point);
        vector.x = point[0];
        vector.y = point[1];
    }

    public static void mapVectors(Matrix matrix, int[] src, int[] dst)
    {
        int size = src.length;
        float[] srcF = new float[size];
        float[] dstF = new float[size];

        for (int i = 0; i < size; ++i)
        {
            srcF[i] = src[i];
            dstF[i] = 0;
        }

        matrix.mapVectors(dstF, srcF);

        for (int i = 0; i < size; ++i)
        {
            dst[i] = (int) dstF[i];
        }
    }

    /**
     * Returns false as soon as any of the 9 entries is NaN or infinite.
     */
    static public boolean isValid(Matrix matrix)
    {
        synchronized (matVals)
        {
            matrix.getValues(matVals);
            for (int i = 0; i < matVals.length; ++i)
            {
                if (!NumberUtils.isFinite(matVals[i]))
                {
                    return false;
                }
            }
            return true;
        }
    }
}
