package com.devsmart.quantapet.gameengine;

import java.util.List;
import java.util.Set;

/**
 * This class represents the world implementation, this is used to back
 * the logic of the game engine.  This class doesn't have any logic in
 * it and just needs to be a bucket.  This gives us the ability to switch
 * between different implementations as desired.
 *
 */
public interface WorldImpl {

	public abstract void writeObject(WorldObject worldObject);

	public abstract void setProperty(String property, String value);

	public abstract Set<String> getIds();

	public abstract WorldObject getObject(String id) throws Exception;

	/**
	 * World appends to and sorts the returned list, so it must be mutable and separate from stored
	 * events.
	 */
	public abstract List<TimeEvent> getTimeEvents();

	public abstract String getProperty(String property);

    Set<String> getAllProperties();

	public abstract void shutdown();

	public abstract void removeObject(String id);

	public abstract void removeTimeEvent(TimeEvent event);

	/**
	 * Calls may nest, and World passes null as the transaction.
	 */
	public abstract void beginTransaction(Transaction transaction);

	public abstract void setTransactionSuccesfull(Transaction transaction);

	public abstract void endTransaction(Transaction transaction);

	/**
	 * A null result makes createNewObject return null.
	 */
	public WorldObject loadWorldObject(String objectKey) throws Exception;

	public void registerTimeEvent(TimeEvent event);

}
