package com.ibm.rational.rpe.engine.output.executor;

import com.ibm.rational.rpe.engine.output.OutputCommand;
import com.ibm.rational.rpe.engine.output.OutputException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 
 * A blocking queue used to store the document objects and templates "commands".
 * This queue allows the producer and the consumers to work in a concurrent way.
 * <p>
 * 
 */
public class OutputQueue {
	/** The internal queue */
	private BlockingQueue<OutputCommand> queue = null;

	/**
	 * Creates a new instance of the OutputQueue class.
	 * 
	 * @param capacity
	 *            The queue capacity (must be big enough!)
	 */
	public OutputQueue(int capacity) {
		// Bounded queue: push() blocks once capacity commands are waiting, holding back the
		// producer until the executor catches up.
		queue = new LinkedBlockingQueue<OutputCommand>(capacity);
	}

	/**
	 * Checks whether this queue is empty.
	 * 
	 * @return <code>true</code> if the queue is empty; <code>false</code>
	 *         otherwise
	 */
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * Pushes an object at the end of the queue.
	 * 
	 * @param command
	 *            The command to push
	 * @throws OutputException
	 */
	public void push(OutputCommand command) throws OutputException {
		try {
			// put() blocks while the queue is full; an interruption is rethrown as
			// OutputException.
			queue.put(command);
		} catch (InterruptedException e) {
			throw new OutputException(e);
		}
	}

	/**
	 * Pops the first object stored in this queue.
	 * 
	 * @return The first command stored in this queue
	 */
	public OutputCommand pop() {
		// remove() does not block and throws NoSuchElementException when the queue is empty, so
		// callers check isEmpty() first.
		return queue.remove();
	}

	/**
	 * Gets the current size of the queue.
	 * 
	 * @return The current size of the queue
	 */
	public int size() {
		return queue.size();
	}
}
