/*
 * Runs external commands and collects their output. execute and builder clear the two shared
 * output lists, start the process with Runtime.exec or ProcessBuilder, and hand it to unblock.
 * unblock starts one ThreadUtil reader per stream with those lists and the optional handler, waits
 * for exit and joins both readers. Results are then read through getStdoutList and
 * getErroroutList. executeBlock instead prints stdout on the calling thread, and concurrent runs
 * on one instance share the same lists.
 */
package com.datastax.util.lang;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部过程调用：
 * 1) 不阻塞，另起两个线程捕捉过程的标准输出/错误流，主线程等待过程结束。
 * 2) 阻塞，依次读取标准输出/错误流并打印，再等待过程结束。
 *
 */
public class ProcessUtil {

	/**
	 * Passed to both stream readers; null when built with the no-argument constructor.
	 */
	private ProcessStreamHandler handler;

	/**
	 * Read only by the builder methods; execute ignores it, and null keeps the process in the
	 * current directory.
	 */
	private String workingDir;

	public ProcessUtil() {
	}

	public ProcessUtil(ProcessStreamHandler handler) {
		this.handler = handler;
	}

	/**
	 * 设置工作目录，如果不设置则默认是当前执行的目录
	 * 
	 * @param dir
	 */
	public void setWorkingDir(String dir) {
		this.workingDir = dir;
	}

	// 标准输出
	private List<String> stdoutList = new ArrayList<String>();
	// 错误输出
	private List<String> erroroutList = new ArrayList<String>();

	public void execute(String command) {
		// 先清除两个流的输出存储
		stdoutList.clear();
		erroroutList.clear();
		

		Process p = null;

		try {
			// Runtime.exec(String) splits the command on whitespace, so a quoted argument
			// containing spaces is not kept together; on IOException the lists stay empty.
			p = Runtime.getRuntime().exec(command);
			// Waits for the process to exit and for its output to be read.
			unblock(p);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void execute(String[] commands) {
		// 先清除两个流的输出存储
		stdoutList.clear();
		erroroutList.clear();

		Process p = null;
		try {
			p = Runtime.getRuntime().exec(commands);
			unblock(p);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void builder(String... commands) {
		// 先清除两个流的输出存储
		stdoutList.clear();
		erroroutList.clear();

		Process p = null;
		try {
			if (null == workingDir) {
				p = new ProcessBuilder(commands).start();
			} else {
				p = new ProcessBuilder(commands).directory(new File(workingDir)).start();
			}
			unblock(p);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void builder(List<String> commands) {
		// 先清除两个流的输出存储
		stdoutList.clear();
		erroroutList.clear();

		Process p = null;
		try {
			if (null == workingDir) {
				p = new ProcessBuilder(commands).start();
			} else {
				p = new ProcessBuilder(commands).directory(new File(workingDir)).start();
			}
			unblock(p);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waiting for exit before joining lets both readers drain to end of stream; if interrupted,
	 * the trace is printed and the method returns without the joins.
	 */
	public void unblock(Process p) {
		/**
		 * 处理输出流和错误流
		 */
		ThreadUtil stdoutUtil = new ThreadUtil(p.getInputStream(), stdoutList, handler);
		ThreadUtil erroroutUtil = new ThreadUtil(p.getErrorStream(), erroroutList, handler);
		stdoutUtil.start();
		erroroutUtil.start();
		try {
			p.waitFor();
			stdoutUtil.join();
			erroroutUtil.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list, which the next execute or builder call clears.
	 */
	public List<String> getStdoutList() {
		return stdoutList;
	}

	public List<String> getErroroutList() {
		return erroroutList;
	}

	public void executeBlock(String command) {

		try {
			// 执行命令
			final Process p = Runtime.getRuntime().exec(command);

			/**
			 * 处理输出流
			 */
			InputStream output = p.getInputStream();
			// stderr is collected on its own thread while stdout is read, so a child writing
			// heavily to stderr cannot block, and printed after stdout.
			List<String> errors = new ArrayList<String>();
			ThreadUtil errorReader = new ThreadUtil(p.getErrorStream(), errors, null);
			errorReader.start();
			/**
			 * 访问消息：接收返回消息
			 */
			handleStream(output);

			/**
			 * 处理错误流
			 */
			try {
				// Errors are printed only after stdout has reached end of stream and the reader
				// has finished; the method then waits for the process to exit.
				errorReader.join();
				errors.forEach(System.out::println);
				p.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 逐行打印流的内容
	 * 
	 * @param inputStream
	 * @throws IOException
	 */
	private void handleStream(InputStream inputStream) throws IOException {
		InputStreamReader isr = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		while ((line = br.readLine()) != null) {
			System.out.println(line);
		}
	}

}
