/*
 * Models a scalar that the user drags and that keeps gliding after release. Friction slows it
 * inside a value range, and a damped spring pulls it back when it ends up outside. While the value
 * is user-controlled, add feeds timestamped positions into a Graph and moves value by the input's
 * offset since tracking began. Switching back to automatic control through beginSliding, setValue
 * or slideToBeginning starts the timer and seeds the speed; after a drag the seed comes from the
 * last 0.2 s of samples. Each update() integrates the motion in sub-steps of roughly 1/120 s, and
 * run reschedules itself through the delegate every 100 ms until update reports that the motion
 * has stopped.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.util.Log;

import com.selverel.utils.Timer;

public class ValueSlide implements Runnable{

	private static final String TAG =  ValueSlide.class.getSimpleName();
	
	public interface Delegate{
		/** Called when the value has changed. */
		void onValueChange(ValueSlide slider);
		
		/** Schedule the runnable to be called after the given time in milliseconds. */
		void scheduleRunnable(ValueSlide slider, Runnable r, long ms);
	}
	
	/**
	 * Threshold below which speed, acceleration and changes of value count as zero.
	 */
	double epsilon = 1e-3;
	/** The value that slide is going to give us */
	public double value;
	
	public final int STATE_USER_CONTROLLED = 0;
	public final int STATE_AI_CONTROLLED = 1;
	
	/**
	 * Constant friction magnitude applied against the motion while value is inside the range.
	 */
	double deccel = 1;
	double curSpeed = 0;
	double curAccel = 0;
	
	/**
	 * valueStart and trackingStart anchor a drag: value equals valueStart plus how far the input
	 * has moved since trackingStart.
	 */
	double valueStart;
	double speedStart;
	double trackingStart;
	
	double minValue = 0;
	double maxValue = 100;
	
	public boolean ignoreFirstMove = true;
	
	int state = STATE_AI_CONTROLLED;
	
	/**
	 * The bounds are ordered automatically, so (100, 0) sets the same range as (0, 100).
	 */
	public void setValueRange(double min, double max){
		if(min<max){
			minValue = min;
			maxValue = max;
		}
		else{
			minValue = max;
			maxValue = min;
		}
	}
	
	/**
	 * Fixed-capacity history of (time, position) samples in non-decreasing x, used to estimate the
	 * speed at release.
	 */
	public static class Graph{

		/** Maximum number of points for ploting */
		int maxPoints;
		
		/** Total number of points that exists on screen. It can be less than maxPoints */
		int totalPoints;
		
		double[] x_array;
		double[] y_array;
		
		public Graph(){
			this(32);
		}
		
		public Graph(int max_points){
			maxPoints = max_points;
			totalPoints = 0;
			x_array = new double[maxPoints];
			y_array = new double[maxPoints];
		}
		
		public void add(double x, double y){
			// When the buffer is full, every sample shifts one slot left and the oldest is
			// dropped, so only the newest maxPoints samples remain.
			if(totalPoints == maxPoints){
				downShift();
			}
			
			// A sample with the same time as the last one is merged by averaging, e.g. y values 4
			// and 6 at one x leave 5.
			if(totalPoints > 0 && x_array[totalPoints - 1] == x){
				y_array[totalPoints - 1] = (y + y_array[totalPoints - 1])*0.5;
			}
			else{
				// Time must not go backwards; an earlier x raises an exception.
				if(totalPoints > 0 && x_array[totalPoints - 1] > x){
					throw new RuntimeException("You are puting smaller x than before. Current: " + x
							+ " Before: " + x_array[totalPoints - 1]);
				}
				
				x_array[totalPoints] = x;
				y_array[totalPoints] = y;
				totalPoints++;
			}
		}
		
		public double getAverageSpeedAllTime(){
			if(totalPoints<=1)
				return 0;

			double start_x = x_array[0];
			double start_y = y_array[0];
			
			double end_x = x_array[totalPoints - 1];
			double end_y = y_array[totalPoints - 1];
			
			return (end_y - start_y)/(end_x - start_x);
		}
		
		/** Determine the average over time.
		 * Until there is not enough data, it returns 0.
		 *  */
		public double getAverageSpeed(double since){

			if(totalPoints <= 1){
				return 0;
			}
			
			// We should have at least 2 points.
			
			double start_x = x_array[totalPoints - 1] - since;
			int end_i = -1;
			
			if(totalPoints > 1){

				for(int i=0; i<totalPoints; ++i){
					if(x_array[i] > start_x){
						end_i = i;
						break;
					}
				}
				
				// When since is zero or negative, no sample lies after the window start, so the
				// estimate is 0.
				if(end_i<0){
					Log.d(TAG, "There is no end " + end_i);
					return 0;
				}
				

				
				double start_y;
				// If the window reaches past the oldest sample, the whole history is used,
				// starting at its first point.
				if(end_i == 0){
					start_x = x_array[0];
					start_y = y_array[0];
				}
				else{
					// We should interpolate to find the middle start

					int start_i = end_i - 1;
					double t = (start_x - x_array[start_i])/(x_array[end_i] - x_array[start_i]);
					start_y = y_array[start_i] * (1 - t) + y_array[end_i] * t;
				}			
				
				double end_x = x_array[totalPoints - 1];
				double end_y = y_array[totalPoints - 1];
				
				double speed = (end_y - start_y)/(end_x - start_x);
				// Windows shorter than 1e-5 return 0, so a near-zero divisor cannot produce a huge
				// speed.
				if(end_x - start_x < 1e-5){
					Log.d(TAG, "end-start_x is small " + speed);
					return 0;
				}
				
				Log.d(TAG, "total average speed = " + getAverageSpeedAllTime());
				return speed;
			}
			Log.d(TAG, "speed=0 there are " + totalPoints);
			return 0;
		}
		
		void downShift(){
			for(int i=0; i<totalPoints-1; ++i){
				x_array[i] = x_array[i+1];
				y_array[i] = y_array[i+1];
			}
			totalPoints--;
		}
		
		void clear(){
			totalPoints = 0;
		}
		
	}

	Graph graph;
	
	/** The timer that help us to keep track of the chnanges in the slide. */
	Timer timer;
	boolean lastTime;
	
	/** Keep track of number of times that discrete version of the spring system does not
	 * cause a move. */
	int sameHits = 0;
	
	public boolean mNeedsUpdate = false;
	
	/** A delegate that is going to be notified when the value changes */
	Delegate delegate;
	
	public ValueSlide(){
		timer = new Timer();
		lastTime = false;
		graph = new Graph();
	}
	
	/** Add a value to the model with certain time stamps.*/
	public void add(double time, double value){
		
		// The first sample after gliding switches to user control, clears the old history and
		// re-anchors on the current value, so the value does not jump.
		if(state == STATE_AI_CONTROLLED){
			setState(STATE_USER_CONTROLLED);
			graph.clear();
			
			trackingStart = value;
			valueStart = this.value;

		}
		
		graph.add(time, value);
		
		// While the graph holds at most two samples the anchor follows the input, so the first two
		// samples never move value. Example: value 10 with inputs 50, 53 and 60 gives 10, 10, then
		// 10 + 60 - 53 = 17.
		if(graph.totalPoints <= 2)
			trackingStart = value;
		
		this.value = valueStart + value - trackingStart;
		sameHits = 0;
	}
	
	public void setValue(double value){
		this.value = value;
		// The graph is cleared before the state change, so onStateChange estimates zero speed and
		// the value stays where it was set.
		graph.clear();
		
		curSpeed = 0;
		curAccel = 0;
		speedStart = 0;
		setState(STATE_AI_CONTROLLED);
		valueStart = value;

	}
	
	public double getValue(){
		return this.value;
	}
	
	
	public void stopSliding(){
		setValue(this.value);
	}
	
	public void beginSliding(){
		setState(STATE_AI_CONTROLLED);
	}
	
	public void slideToBeginning(){
		state = STATE_AI_CONTROLLED;
		timer.start();
		valueStart = value;
		// The starting speed is -1.2 times value, clamped to 2..40; e.g. value -10 gives 12, and
		// value -50 is capped at 40.
		speedStart = -value*1.2;
		if(speedStart < 2)
			speedStart = 2;
		else if (speedStart>40)
			speedStart = 40;
		curSpeed = speedStart;
		if(Math.abs(curSpeed)<epsilon)
			curSpeed = 0;
		mNeedsUpdate = true;
		Log.d(TAG, "slideToBeginning speed = " + speedStart);
	}
	
	public void getAverageSpeed(double time){
		graph.getAverageSpeed(time);
	}
	
	public void setState(int s){
		// onStateChange runs only on an actual change, so asking for the current state again
		// neither restarts the timer nor recomputes the speed.
		if(s!=state){			
			state = s;
			onStateChange();
		}
	}
	
	public void onStateChange(){
		if(state == STATE_AI_CONTROLLED){
			timer.start();
			valueStart = this.value;
			// The release speed is the average over the last 0.2 time units of samples, in input
			// units per sample time unit.
			speedStart = graph.getAverageSpeed(0.2);
			curSpeed = speedStart;
			if(Math.abs(curSpeed)<epsilon)
				curSpeed = 0;
			mNeedsUpdate = true;
			Log.d(TAG, "speed = " + speedStart);
		}
	}
	
	public double getCurrentSpeed(){
		return curSpeed;
	}
	
	/** Return true if value is not stationary */
	public boolean isMoving(){
		return Math.abs(getCurrentSpeed()) > epsilon ||
				Math.abs(curAccel)>epsilon;
	}
	
	public boolean update(double dt){
		if(state == STATE_USER_CONTROLLED)
			return false;
		
		double C = 2;
		double mass = 0.1;
		
		// With C = 2 and mass 0.1, K = 4 / 0.4 = 10, which meets C² = 4·mass·K, the condition for
		// critical damping.
		double K = C*C /(4*mass);
		
		boolean inSpringSystem = false;
		double reference = 0;
		if(value < minValue){
			inSpringSystem = true;
			reference = minValue;
		}
		else if(value > maxValue){
			inSpringSystem = true;
			reference = maxValue;
		}
		
		double accel;
		
		if(inSpringSystem){
			// Example: value 105 above a maximum of 100 at rest gives a force of -10 * 5 = -50 and
			// an acceleration of -500.
			double force = -K*(value - reference) - curSpeed*C;
			accel = force/mass;
		}
		else{
			if(curSpeed>0){
				accel = -deccel;
			}
			else{
				accel = deccel;
			}
			
			// Tiny speeds are set to zero so that friction does not keep flipping direction around
			// rest.
			if(Math.abs(curSpeed)<1e-5){
				accel = 0;
				curSpeed= 0;
			}
		}
		
		// Let's step

		value = value + dt * dt * accel * 0.5f + curSpeed*dt;
		double oldSpeed = curSpeed;
		curSpeed += accel*dt;

		
		// Friction may bring the value to rest but never reverses it, so a sign flip in speed is
		// set to zero.
		if(!inSpringSystem)
			if(curSpeed*oldSpeed < 0)
				curSpeed = 0;
		

		
		// Once the value is within epsilon of the bound, it snaps exactly onto it.
		if(inSpringSystem && Math.abs(value - reference) < epsilon){
			value = reference;
			accel = 0;
		}
		
		curAccel = accel;
		
		if(Math.abs(accel) > epsilon || Math.abs(curSpeed) > epsilon){
			return true;
		}
		else
			return false;
	}

	public boolean getNeedsUpdate(){
		return mNeedsUpdate;
	}
	
	public boolean update(){
		// dt is the time since the previous call; restarting the timer makes the next call measure
		// only its own interval.
		double dt = timer.seconds();
		timer.start();
		boolean update = false;
		double oldValue = value;
		double timeSlot = 1/120.0;
		
		if(dt > timeSlot){
			// Split the elapsed time into fixed-size sub-steps
			int steps = (int)Math.round(dt/timeSlot);
			double subdt = dt/steps;
			
			int zeroedSteps = 0;
			while(steps>0){
				if(update(subdt)){
					update = true;
					zeroedSteps = 0;
				}
				else{
					zeroedSteps++;
				}
				
				// More than 10 idle sub-steps in a row end the loop early.
				if(zeroedSteps > 10)
					break;
				
				--steps;
			}
		}
		else{
			update = update(dt);
		}
		
		if(Math.abs(oldValue - value) < epsilon)
			sameHits++;
		else
			sameHits = 0;
		
		
		
		// If value has barely moved for more than four consecutive calls, the motion is reported
		// as finished even if the speed is not yet zero.
		if(sameHits > 4)
			update = false;
		
		mNeedsUpdate = update;
		
		return update;
	}

	public void run() {
		boolean runAgain = update();
		// delegate must be non-null whenever update returns true, because it is dereferenced here.
		if(runAgain)
			delegate.scheduleRunnable(this, this, 100);
	}
	
}
