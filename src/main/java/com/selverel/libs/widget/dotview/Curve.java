/*
 * A cubic Bezier curve through a list of points, open or closed, built into an Android Path. Point
 * k owns control 2k, which leaves it, and control 2k+1, which enters the next point. Several
 * strategies fill these controls before updatePath turns points and controls into one cubicTo per
 * segment. pathInvalidated records that the Path is behind the data, and updatePath(false)
 * rebuilds only while it is set. The static createPath helpers run the whole sequence into a Path
 * the caller supplies.
 */
package com.selverel.libs.widget.dotview;

import android.graphics.Path;

import com.selverel.math.Vector2D;
import com.selverel.math.Vector2DUtils;
import com.selverel.math.Vectord2D;

import java.util.Arrays;
import java.util.Comparator;

public class Curve { 
        
    /**
     * A closed curve adds a segment from the last point back to the first, with its own pair of
     * controls.
     */
    boolean closed;
    
    public int id = 0;
    public Vectord2D[] controlPoints;
    public Vectord2D[] points;

    Path path = new Path();
    
    /**
     * Set by the update methods and pathInvalidated(); cleared when updatePath rebuilds.
     */
    boolean pathInvalidated = true;
    
    /**
     * Scratch vector reused by defaultControls and lipsControls instead of allocating one per
     * point.
     */
    Vectord2D tangent = new Vectord2D();
    Vector2D prevTangent = new Vector2D();
            
    /**
     * Intersects the line p1 + S1*t1 with the line p2 + S2*t2. Its fields are reused across calls
     * to avoid allocation.
     */
    public class LineIntersect {
        public Vectord2D p1 = new Vectord2D();
        public Vectord2D p2 = new Vectord2D();
        public Vectord2D t1 = new Vectord2D();
        public Vectord2D t2 = new Vectord2D();
        
        public Vectord2D intersectPoint = new Vectord2D();
        
        public double S1, S2;
        
        Vectord2D diff = new Vectord2D();
        Vectord2D t2Mag = new Vectord2D();
        
        public void intersect( Vector2D startPoint, Vector2D startTangent, 
                                           Vector2D endPoint, Vector2D endTangent ) {
            p1.set(startPoint);
            p2.set(endPoint);
            t1.set(startTangent);
            t2.set(endTangent);
            intersect();
        }
        
        public void intersect() {
            // x1 + t1.x * S1 = x2 + t2.x * S2
            // y1 + t1.y * S1 = y2 + t2.y * S2
            //
            // solved for S1, dividing by the larger component of t2
            
            diff.set(p2);
            diff.sub(p1);
            // Example: p1 (0,0), t1 (1,0), p2 (2,-1), t2 (0,1). |t2.y| is larger, so S1 = (2 - 0)
            // / (1 - 0) = 2 and the intersection is (2,0). Parallel tangents make the divisor
            // zero, so S1 becomes infinite or NaN instead of throwing.
            double x = Math.abs(t2.x);
            double y = Math.abs(t2.y);
                        
            if( y > x ) {
                S1 = diff.x - t2.x / t2.y * diff.y;
                S1 /= t1.x - t1.y * t2.x / t2.y;
            } else {
                S1 = diff.y - t2.y * diff.x / t2.x;
                S1 /= t1.y - t2.y * t1.x / t2.x;
            }
            
            // intersectPoint = p1 + S1 * t1.
            intersectPoint.set(t1);
            intersectPoint.scale(S1);
            intersectPoint.add(p1);
        }
    }
        
    LineIntersect intersector = new LineIntersect();
        
    /**
     * Points are written into the curve's own vectors rather than shared. xAvgControls then sets
     * the first controls and builds the internal path.
     */
    public Curve( Vector2D[] points, int start, int count, boolean closed ) {
        setPoints( count, closed );
        updatePoints( points, start, count );
        xAvgControls();
    }
    
    public Curve( Vectord2D[] points, int start, int count, boolean closed ) {
        setPoints( count, closed );
        updatePoints( points, start, count );
        xAvgControls();
    }
    
    /**
     * Allocates count points and two controls per segment: 2*count when closed and 2*(count-1)
     * when open, so an open curve needs a count of at least 1. For example, 4 closed points get 8
     * controls, and the last two serve the closing segment.
     */
    public void setPoints( int count, boolean closed ) {
        points = new Vectord2D[count];
        for( int i = 0; i < count; i++ )
            points[i] = new Vectord2D();
        
        if( closed )
            controlPoints = new Vectord2D[count*2];
        else
            controlPoints = new Vectord2D[(count - 1)*2];
        
        for( int i = 0; i < controlPoints.length; i++ )
            controlPoints[i] = new Vectord2D();
        
        this.closed = closed;
    }
    
    /**
     * defaultControls replaces the controls the constructor set with xAvgControls. The curve's
     * path is then swapped for out and rebuilt by force, so the result lands in out.
     */
    public static void createPath( Vectord2D[] points, boolean closed, 
                                   Path out ) {
        Curve curve = new Curve( points, 0, points.length, closed );
        curve.defaultControls();
        curve.path = out;        
        curve.updatePath(true);
    }
    
    public static void createPath( Vector2D[] points, boolean closed, 
            Path out ) {
        Curve curve = new Curve( points, 0, points.length, closed );
        curve.defaultControls();
        curve.path = out;
        curve.updatePath(true);
    }
    
    /**
     * Same steps, except that makePointy first shortens the controls at corners sharper than
     * angle_th radians.
     */
    public static void createPath( Vector2D[] points, boolean closed, 
            double angle_th, Path out ) {
        Curve curve = new Curve( points, 0, points.length, closed );
        curve.defaultControls();
        curve.makePointy(angle_th);
        curve.path = out;     
        curve.updatePath(true);
    }
    
    public int closestPoint( Vectord2D point ) {
        return Vector2DUtils.closestTo( point, this.points );
    }
    
    public int closestPoint( Vector2D point ) {
        return Vector2DUtils.closestTo( point, this.points );
    }
    
    /**
     * Copies count entries from points[start] into this.points[0] onward; this.points must already
     * hold at least count entries.
     */
    public void updatePoints( Vector2D[] points, int start, int count ) {
        int end = start + count;
        for( int i = start; i < end; i++ ) {
            this.points[i - start].set( points[i] );
        }
        pathInvalidated = true;
    }
    
    public void updatePoints( Vectord2D[] points, int start, int count ) {
        int end = start + count;
        for( int i = start; i < end; i++ ) {
            this.points[i - start].set( points[i] );
        }
        pathInvalidated = true;
    }
    
    /**
     * Uses the setPoints layout: index 2k leaves point k and 2k+1 enters the next point.
     */
    public void updateControlPoints( Vector2D[] points, int start, int count ) {
        int end = start + count;
        for( int i = start; i < end; i++ ) {
            controlPoints[i - start].set( points[i] );
        }
        pathInvalidated = true;
    }
    
    void updatePath() {
        updatePath( false );
    }
    
    public void pathInvalidated() {
        this.pathInvalidated = true;
    }
    
    /**
     * With fewer than two points the Path is left as it was. rewind clears the Path but keeps its
     * storage for reuse.
     */
    void updatePath( boolean forced ) {
        if( forced || pathInvalidated ) {
            if( points.length <= 1 ) {
                pathInvalidated = false;
                return;
            }
            
            path.rewind();
            path.moveTo( (float)points[0].x, (float)points[0].y );
            int i, j;
            for( i = 1; i < points.length; i++ ) {
                // The segment ending at point i uses controls 2(i-1) and 2(i-1)+1.
                j = i*2 - 2;
                path.cubicTo( (float)controlPoints[j].x,     (float)controlPoints[j].y, 
                              (float)controlPoints[j+1].x,   (float)controlPoints[j+1].y, 
                              (float)points[i].x,    (float)points[i].y );
            }
            
            if( closed ) {
                // After the loop, i equals the point count n, so the closing segment uses the last
                // two controls, 2n-2 and 2n-1.
                j = i*2 - 2;
                path.cubicTo( (float)controlPoints[j].x,     (float)controlPoints[j].y, 
                              (float)controlPoints[j+1].x,   (float)controlPoints[j+1].y, 
                              (float)points[0].x, (float)points[0].y );
            }
            
            pathInvalidated = false;
        }
    }
    
    /**
     * Requires exactly seven points on a closed curve and throws otherwise.
     */
    public void lipsControls() {
        if( points.length != 7 )
            throw new RuntimeException( "designed for 7 points on lips" );
        
        if( !closed )
            throw new RuntimeException( "designed for closed points on lips" );
        
        int N = points.length;   
        
        // Bitmask tested against cornerBit, which shifts left once per point. Bits 0, 2 and 4 are
        // set, so points 0, 2 and 4 get corner controls.
        int corners = 21;
        int cornerBit = 1;
        
        for( int k = 0; k < N; k++ ) {
       
            int cur = k;
            int next = cur + 1;
            int prev = cur - 1;
            int cp = cur * 2;
            
            if( next >= points.length )  next -= points.length; 
            if( prev < 0 )               prev += points.length;
            
            int yp = next;
            if( (yp & 1) == 0 ) yp--;
            if( yp < 0 )        yp += points.length;
            
            // At a corner, each control lies a third of the way along the straight line to the
            // next or previous point, so the two sides share no tangent.
            if( (cornerBit & corners) != 0 ) {
                controlPoints[cp].set( points[next] );
                controlPoints[cp].sub( points[cur] );
                controlPoints[cp].divide( 3 );
                controlPoints[cp].add( points[cur] );
                
                // The entering control for point k is 2k-1; for k = 0 this wraps to the last
                // control, index 13.
                cp--;
                if( cp < 0 )  cp += controlPoints.length;
                
                controlPoints[cp].set( points[prev] );
                controlPoints[cp].sub( points[cur] );
                controlPoints[cp].divide( 3 );
                controlPoints[cp].add( points[cur] );
            } else {
                // At a smooth point, both controls lie on the normalized central tangent, each a
                // third of the distance to its neighbor, so the curve passes through without a
                // kink.
                getTangent( cur, tangent );

                double right = Math.sqrt(points[cur].dis2( points[next] ));
                double left = Math.sqrt(points[cur].dis2( points[prev] ));
                
                tangent.normalize();
                
                controlPoints[cp].set( tangent );
                controlPoints[cp].scale( right / 3 );
                controlPoints[cp].add( points[cur] );
                
                cp--;
                if( cp < 0 )  cp += controlPoints.length;
                
                controlPoints[cp].set( tangent );
                controlPoints[cp].scale( -left / 3 );
                controlPoints[cp].add( points[cur] );
            }
            
            cornerBit <<= 1;
        }
        
        pathInvalidated();
        updatePath();
    }
    
    public void xAvgControls() {
        // half the distance between to points, but average the y
        
        int N = points.length;
        // Handles n segments when closed and n-1 when open.
        if( !closed ) N--;
        
        for( int k = 0; k < N; k++ ) {
       
            int cur = k;
            int next = cur + 1;
            int cp = cur * 2;
            
            if( next >= points.length )  next -= points.length; 
 
            
            // yp is next when next is odd and otherwise the point before it, wrapping -1 to the
            // last index. For example, next 2 gives 1 and next 3 gives 3.
            int yp = next;
            if( (yp & 1) == 0 ) yp--;
            if( yp < 0 )        yp += points.length;
            
            // Each control is the segment midpoint with its y replaced by points[yp].y, then
            // averaged with the segment endpoint. From (0,0) to (4,2) with a yp y of 2, the
            // midpoint (2,1) becomes (2,2), giving controls (1,1) and (3,2).
            controlPoints[cp].set( points[cur] );
            controlPoints[cp].add( points[next] );
            controlPoints[cp].divide( 2 );
            
            controlPoints[cp].y = points[yp].y;
            controlPoints[cp].add( points[cur] );
            controlPoints[cp].divide( 2 );
            
            cp++;
            if( cp >= controlPoints.length ) break;
            
            controlPoints[cp].set( points[cur] );
            controlPoints[cp].add( points[next] );
            controlPoints[cp].divide( 2 );
            
            controlPoints[cp].y = points[yp].y;
            controlPoints[cp].add( points[next] );
            controlPoints[cp].divide( 2 );
        }
        
        pathInvalidated();
        updatePath();
    }
    
    /**
     * Open ends use one-sided differences; every other point, including closed ends by wrapping,
     * uses next minus previous. The result is not normalized.
     */
    public void getTangent( int i, Vectord2D tan ) {
        
        int next = i + 1;
        int prev = i - 1;
            
        if( !closed ) {
            if( i == 0 ) {
                tan.set( points[1] );
                tan.sub( points[0] );
                return;
            } else if( next == points.length ) {
                tan.set( points[i] );
                tan.sub( points[i-1] );
                return;
            }
        }
        
        if( next >= points.length )  next -= points.length; 
        if( prev < 0 )               prev += points.length;
                            
        tan.set(points[next]);
        tan.sub(points[prev]);
    }
    
    /**
     * Fills controls from normalized tangents: the leaving control at a third of the distance to
     * the next point, and the entering one a third back toward the previous point. For open (0,0),
     * (3,0), (6,0), the tangent at point 1 is (1,0), so controls 1 and 2 become (2,0) and (4,0).
     */
    public void defaultControls() {
        
        int N = points.length;       
        
        // A single point has no segment to shape.
        if( N == 1 ) return;
        
        for( int k = 0; k < N; k++ ) {
            int CP;
            
            CP = k;
            int cp = CP * 2;
            
            if( CP >= points.length )
                CP -= points.length;
            
            getTangent( CP, tangent );
            
            tangent.normalize();
            
            float right = -1, left = -1;
            
            // A missing neighbor leaves its distance at -1, so open ends get no control outside
            // the array; closed curves wrap to the other end instead.
            if( CP + 1 < points.length )
                right = (float)Math.sqrt(points[CP].dis2( points[CP + 1] ));
            if( CP > 0 )
                left = (float)Math.sqrt(points[CP].dis2( points[CP - 1] ));
            
            if( closed ) {
                if( right < 0 )
                    right = (float)Math.sqrt(points[CP].dis2( points[0] ));
                if( left < 0 )
                    left = (float)Math.sqrt(points[CP].dis2( points[N - 1] ));
            }
            
            // A zero distance from coincident points also leaves the control unchanged.
            if( right > 0 ) {
                controlPoints[cp].set( tangent );
                controlPoints[cp].scale( right / 3 );
                controlPoints[cp].add( points[CP] );
            }
            
            if( left > 0 ) {
                // For point 0 the entering control is the last one, index 2N-1.
                if( cp == 0 )
                    cp = N * 2;
                controlPoints[cp-1].set( tangent );
                controlPoints[cp-1].scale( -left/3 );
                controlPoints[cp-1].add( points[CP] );
            }
        }
    }
    
    /**
     * Measures each point's angle between its neighbors; acos gives radians from 0 to pi. Where
     * the angle is sharper than angle_th, both adjacent controls move to a fifth of the way toward
     * the neighbors. Open endpoints are skipped.
     */
    public void makePointy( double angle_th ) {
        Vectord2D toLeft = new Vectord2D();
        Vectord2D toRight = new Vectord2D();
        
        int N = points.length;
        
        for( int i = 0; i < points.length; i++ ) {
            int l = i - 1;
            int r = i + 1;
            
            if( closed ) {
                if( l < 0 )   l += N;
                if( r >= N )  r -= N;
            } else if( l < 0 || r >= N ) {
                continue;
            }
            
            Vectord2D left = points[l];
            Vectord2D right = points[r];
            Vectord2D center = points[i];
            
            toLeft.set( left );
            toLeft.sub( center );
            toRight.set( right );
            toRight.sub( center );
            
            double dot = toLeft.dot( toRight );
            // Coincident neighbors make both lengths zero, so the ratio and the angle are NaN.
            double angle = Math.acos( dot / ( toLeft.length() * toRight.length() ) );
            
            // sharp corners (or an undefined angle) pull both neighbouring
            // control points close to the point
            if( !(angle >= angle_th) ) {
                toLeft.scale( 0.2 );
                toRight.scale( 0.2 );
                toLeft.add( center );
                toRight.add( center );
                
                // l*2+1 enters point i from l, and i*2 leaves i; on a closed curve the first of
                // these, for point 0, is the last control. For example, a right angle (about 1.57)
                // with angle_th 2 becomes pointy, while a straight run (pi) does not.
                controlPoints[l*2 + 1].set( toLeft );
                controlPoints[i*2].set( toRight );
            }
        }
    }
    
    /**
     * Scales about the origin. pathInvalidated is not set here, so a non-forced updatePath only
     * rebuilds if something else marked the path stale.
     */
    public void scale( double scale ) {
        int i;
        for( i = 0; i < points.length; i++ )
            points[i].scale(scale);
        for( i = 0; i < controlPoints.length; i++ )
            controlPoints[i].scale(scale);
    }
    
    /**
     * Only the points are reordered; controls keep their indices and pathInvalidated is left as it
     * was.
     */
    public void rearrange() {
        if(closed) {
            Vector2DUtils.arrangeCircular( points );               
        } else {
            // sort the points based on X so the path won't be confused.
            Arrays.sort( points, new Comparator<Vectord2D>() {
                @Override
                public int compare( Vectord2D lhs, Vectord2D rhs ) {
                    // Sorts by ascending x. Arrays.sort on objects is stable, so points with equal
                    // x keep their order.
                    double out = lhs.x - rhs.x;
                    if( out > 0 )       return 1;
                    else if( out < 0 )  return -1;
                    else                return 0;
                }
            } );
        }
    }
}
