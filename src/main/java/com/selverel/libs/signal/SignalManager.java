package com.selverel.libs.signal;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Main class for signals
 */
public class SignalManager
{
	/**
	 * params is passed on as given and may be null.
	 */
	public interface SignalListener
	{
		public void onSignal(Object signaler, Comparable<?> signalName, Object[] params);
	}

	/**
	 * Listeners are held weakly: one with no other strong reference stops being called once it is
	 * collected.
	 */
	static class SignalInfo{		
		LinkedList<WeakReference<SignalListener>> listeners = new LinkedList<WeakReference<SignalListener>>();
		Comparable<?> signalName;
		
		public SignalInfo(Comparable<?> name) {
			signalName = name;
		}

		public void signal(Object signaler, Object[] params) {
			boolean cleanList = false;
			// Dispatch walks a copy, so listeners may register or unregister during a signal. The
			// change takes effect from the next signal.
			for(WeakReference<SignalListener> signalRef : new LinkedList<WeakReference<SignalListener>>(listeners)){
				SignalListener signal = signalRef.get();
				if(signal!=null){
					signal.onSignal(signaler, signalName, params);
				} else {
					cleanList = true;
				}
			}
			if(cleanList){
				cleanList();
			}
		}

		public void cleanList() {
			// With null, only cleared references are dropped.
			remove(null);
		}

		// only live (not yet collected) references are compared
		public boolean contains(SignalListener signal) {
			for(WeakReference<SignalListener> signalRef : listeners){
				SignalListener other = signalRef.get();
				if(other!=null) {
					if(signal.equals(other)){
						return true;
					}
				} 
			}
			return false;
		}

		public void add(SignalListener signal) {
			// Equal listeners are kept once, so each is called at most once per signal.
			if(!contains(signal)){
				listeners.add(new WeakReference<SignalListener>(signal));
			}
		}

		public void remove(SignalListener signal) {
			for(Iterator<WeakReference<SignalListener>> it = listeners.iterator(); it.hasNext();){
				WeakReference<SignalListener> signalRef = it.next();
				if(signalRef.get()==null) {
					it.remove();
				} else if(signal!=null) {
					SignalListener other = signalRef.get();
					if(other.equals(signal)){
						it.remove();
					}
				}
			}
		}
	}
	
	/**
	 * TreeMap needs mutually comparable names. Mixing a String and an Integer throws
	 * ClassCastException, and a null name throws. registerAll walks the names in sorted order.
	 */
	Map<Comparable<?>, SignalInfo> signals = new TreeMap<Comparable<?>, SignalInfo>();

	Object signaler;
	/**
	 * @deprecated Created for ease of use with manual signaling
	 * you should use this constructor only if all signals will be from one(i.e same) signaler
	 * later mind to inherit from SignalManager.SignalListener
	 * 
	 * */
	@Deprecated
	public SignalManager() {}
		
	/**
	 * Preferred way to use SignalManager
	 * @param signaler - owner of signal manager
	 */
	public SignalManager(Object signaler) {
		this.signaler = signaler;
	}

	/**
	 * signal method with current signaler
	 * @param signaler same object should be passed to the constructor
	 *  @deprecated you should use  use only if all signals will be from one(i.e same) signaler
	 * 
	 * */
	@Deprecated
	public void signal(Object signaler, Comparable<?> signalName, Object[] parameters) {
			// The first signaler seen is kept. A later, different object (compared by identity)
			// throws.
			if(this.signaler == null){
				this.signaler = signaler;
			} 
			if(this.signaler != signaler){
				throw new RuntimeException("Strange case when different signallers use the same SignalManager. Maybe we should talk about it for such expansion");
			}
			signal(signalName, parameters);
	}

	public void signal(Comparable<?> signalName, Object[] parameters) {
			SignalInfo sig =signals.get(signalName);
			if(sig==null){
				throw new RuntimeException("Signal "+signalName+" not found");
			}
			sig.signal(signaler, parameters);
	}

	public void registerSignalName(Comparable<?> signalName)
	{
		if(signals.containsKey(signalName)){
			throw new RuntimeException("Signal "+signalName+" already exists");
		}
		SignalInfo info = new SignalInfo(signalName);
		signals.put(signalName, info);
	}

	public void register(Comparable<?> signalName, SignalManager.SignalListener listener)
	{
		SignalInfo sig = signals.get(signalName);
		if(sig==null){
			throw new RuntimeException("Signal "+signalName+" not found");
		}
		sig.add(listener);
	}

	public void unregister(Comparable<?> signalName, SignalManager.SignalListener listener)
	{
		SignalInfo sig = signals.get(signalName);
		if(sig==null){
			throw new RuntimeException("Signal "+signalName+" not found");
		}
		sig.remove(listener);
	}
	
	/**
	 * Register for all known signals
	 * @param listener
	 */
	public void registerAll(SignalListener listener) {
		for (Map.Entry<Comparable<?>, SignalInfo> entry : signals.entrySet()) {
			entry.getValue().add(listener);
		}
	}
	
	/**
	 * Unregister from all known signals
	 * @param listener
	 */
	public void unregisterAll(SignalListener listener) {
		for (Map.Entry<Comparable<?>, SignalInfo> entry : signals.entrySet()) {
			entry.getValue().remove(listener);
		}
	}

	// converts an Integer, Float or Double parameter to int
	public static int toInt(Object obj)
	{
		// Floats and doubles truncate toward zero: 2.9 gives 2, -2.9 gives -2. null or any other
		// type throws.
		if(obj instanceof Integer)
		{
			return (Integer)obj;
		}
		if(obj instanceof Float)
		{
			return ((Float)obj).intValue();
		}
		if(obj instanceof Double)
		{
			return ((Double)obj).intValue();
		}
		throw new RuntimeException("Could not convert object to int "+obj);
	}
}
