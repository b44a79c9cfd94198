package com.ibm.rational.rpe.common.utils;

/**
 * Two values kept together.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public class Pair<A, B>
{
	/**
	 * The fields are set only by the constructor. Without equals or hashCode, pairs compare by
	 * identity.
	 */
	private A first;
	private B second;

	/**
	 * @param first the first value
	 * @param second the second value
	 */
	public Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	public A getFirst()
	{
		return first;
	}

	public B getSecond()
	{
		return second;
	}
}
