package raldabex.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.stage.Window;

/** Runs test code on the JavaFX thread (needs a display). */
public class FxTestUtils {

	public static void startFx() {
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
	}

	/** Calls c on the JavaFX thread and waits up to 10 s for its result. */
	public static <T> T fx(Callable<T> c) throws Exception {
		AtomicReference<T> res = new AtomicReference<>();
		AtomicReference<Exception> err = new AtomicReference<>();
		CountDownLatch l = new CountDownLatch(1);
		Platform.runLater(() -> {
			try { res.set(c.call()); } catch (Exception e) { err.set(e); }
			l.countDown();
		});
		assertTrue(l.await(10, TimeUnit.SECONDS));
		if (err.get() != null) throw err.get();
		return res.get();
	}

	/** Waits up to 10 s for cond to hold on the JavaFX thread. */
	public static void await(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 100 && !fx(cond::getAsBoolean); i++) Thread.sleep(100);
		assertTrue(fx(cond::getAsBoolean));
	}

	/**
	 * Puts a comparator tab in a scene with skins, so its combo boxes fire their actions as on
	 * screen, refreshes it, then picks the first entry of its account combo once filled and loads.
	 */
	public static void loadFirstAccount(Parent tab, String comboId, Runnable refresh, Runnable load) throws Exception {
		ComboBox<?> combo = (ComboBox<?>) tab.lookup(comboId);
		fx(() -> { new Scene(tab).getRoot().applyCss(); refresh.run(); return null; });
		await(() -> !combo.getItems().isEmpty());
		fx(() -> { combo.getSelectionModel().selectFirst(); load.run(); return null; });
	}

	/** Waits up to 10 s for a dialog with the given header to show. */
	public static void awaitDialog(String header) throws Exception {
		await(() -> Window.getWindows().stream().anyMatch(w -> w.getScene() != null
				&& w.getScene().getRoot() instanceof DialogPane p && header.equals(p.getHeaderText())));
	}

	/** Asserts the texts "column 0|column 8" of a comparator table's shown rows, sorted, waiting up to 10 s for them. */
	public static <R> void assertRows(TableView<R> t, String... want) throws Exception {
		List<String> got = null;
		for (int i = 0; i < 100 && !(got = fx(() -> t.getItems().stream().map(r -> t.getColumns().get(0).getCellData(r)
				+ "|" + t.getColumns().get(8).getCellData(r)).sorted().collect(Collectors.toList()))).equals(List.of(want)); i++) Thread.sleep(100);
		assertEquals(List.of(want), got);
	}
}
