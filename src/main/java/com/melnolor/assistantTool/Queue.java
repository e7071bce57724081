/*
 * First-in, first-out queue on a LinkedList. deQueue returns null when empty, so a null element
 * looks like an empty queue.
 */
package com.melnolor.assistantTool;

import java.util.LinkedList;

public class Queue<T>
{
	public boolean isEmpty()
	{
		return linkedList.isEmpty();
	}
	LinkedList<T> linkedList;
	public Queue()
	{
		linkedList=new LinkedList<T>();
	}
	
	public void enQueue(T t)
	{
		linkedList.addLast(t);
	}
	public T deQueue()
	{
		if(linkedList.isEmpty())
			return null;
		else
			return linkedList.pollFirst();
	}
	
}
