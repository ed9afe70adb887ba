/*
 * Splits a list into contiguous chunks in the constructor and, on process, runs the subclass's
 * runIt on each chunk in its own thread. process returns without waiting, and a second call reruns
 * the same chunks on new threads.
 */
package com.datastax.util.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一组处理逻辑，但是由于数据量太大又想加速
 * 
 *
 * @param <T>
 */
public abstract class ThreadDispatcher<T> {

	List<List<T>> groupT = new ArrayList<List<T>>();

	public abstract void runIt(List<T> list);

	/**
	 * 按照线程数量划分任务
	 * 
	 * @param list
	 * @param threadNum
	 */
	public ThreadDispatcher(List<T> list, int threadNum) {
		// Chunk size is total divided by threadNum, rounded up: 10 items on 3 threads gives 4, so
		// chunks 0-3, 4-7 and 8-9. 5 items on 4 threads gives size 2 and an empty last chunk, and
		// a threadNum of zero throws on the modulo.
		int total = list.size();
		int group = 0;
		if (total % threadNum == 0) {
			group = total / threadNum;
		} else {
			group = total / threadNum + 1;
		}

		// 线程数量大于列表数量，则设置相同
		if (threadNum > list.size()) {
			threadNum = list.size();
		}

		for (int i = 0; i < threadNum; i++) {
			List<T> threadT = new ArrayList<T>();
			for (int j = 0; j < group; j++) {
				int idx = i * group + j;
				if (idx < total) {
					threadT.add(list.get(idx));
				}
			}
			groupT.add(threadT);
		}
	}

	public void process() {
		Thread[] threads = new Thread[groupT.size()];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new DispatchThread(groupT.get(i));
			threads[i].setName("Thread" + i);
		}
		for (int i = 0; i < threads.length; i++) {
			threads[i].start();
		}
	}

	public class DispatchThread extends Thread {
		protected List<T> list;

		public DispatchThread(List<T> list) {
			this.list = list;
		}

		@Override
		public void run() {
			runIt(list);
		}
	}

}
