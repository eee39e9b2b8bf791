/*
 * Runs blocking work on a daemon background thread through a JavaFX Task and passes its outcome to
 * optional callbacks, or delays a Runnable onto the FX thread with a one-shot timer. The no-result
 * overloads wrap CodeToWork in a supplier that returns null and drop that value, so every
 * simpleWork overload ends in the generic four-argument one that starts the thread.
 */
package raldabex.desktop.gui;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.util.Pair;

@SuppressWarnings("WeakerAccess")
public class WorkerUtils {

	private WorkerUtils() {
	}

	public static void runDelayPlatform(Runnable runnable, int delay) {
		// A daemon timer never keeps the JVM alive; it is cancelled after its single run so that
		// its thread ends.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Hands the runnable to the FX Application Thread, since the timer thread must not
				// touch the scene graph.
				Platform.runLater(runnable);
				timer.cancel();
				timer.purge();
			}
		}, delay);
	}
	
	public static Pair<Thread, Task<Void>> simpleWork(CodeToWork work, Runnable afterSuccess,
													  Consumer<Throwable> afterFail) {
		return simpleWork(work, afterSuccess, null, afterFail);
	}
	
	public static Pair<Thread, Task<Void>> simpleWork(CodeToWork work, Runnable afterSuccess, Runnable afterCancel,
													  Consumer<Throwable> afterFail) {
		return simpleWork(() -> {
			work.exec();
			return null;
		}, t -> afterSuccess.run(), afterCancel, afterFail);
	}
	
	public static <T> Pair<Thread, Task<T>> simpleWork(CodeToWorkSupplier<T> work, Consumer<T> afterSuccess,
			Consumer<Throwable> afterFail) {
		return simpleWork(work, afterSuccess, null, afterFail);
	}
	
	public static <T> Pair<Thread, Task<T>> simpleWork(CodeToWorkSupplier<T> work, Consumer<T> afterSuccess,
													   Runnable afterCancel, Consumer<Throwable> afterFail) {
		// Task calls succeeded, cancelled and failed on the FX Application Thread, so the
		// callbacks may update controls; a null callback is skipped.
		Task<T> task = new Task<T>() {
			@Override
			protected T call() throws Exception {
				return work.exec();
			}
			
			@Override
			protected void succeeded() {
				super.succeeded();
				if (afterSuccess != null) {
					afterSuccess.accept(getValue());
				}
			}
			
			@Override
			protected void cancelled() {
				super.cancelled();
				if (afterCancel != null) {
					afterCancel.run();
				}
			}
			
			@Override
			protected void failed() {
				super.failed();
				if (afterFail != null) {
					afterFail.accept(getException());
				}
			}
		};
		Thread th = new Thread(task);
		th.setDaemon(true);
		th.start();

		// The caller gets both the thread and the task, for example to cancel the task or watch
		// its state.
		return new Pair<>(th, task);
	}
	
	@FunctionalInterface
	public interface CodeToWorkSupplier<T> {
		T exec() throws Exception;
	}
	
	@FunctionalInterface
	public interface CodeToWork {
		void exec() throws Exception;
	}
}
