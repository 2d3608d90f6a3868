/*
 * Starts stubs/ClientQuery.java as its own java process on a temporary copy of its properties
 * file, then starts JavaFX headless with Monocle and software rendering. start builds Main's
 * window on the FX thread, waits for the key dialog, types the key and presses OK, while press
 * fires buttons by label and reads the channel label and output area. fx runs each job on the FX
 * thread and blocks until it returns. The rendering properties must be set before
 * Platform.startup, which reads them.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.Test;

/**
 * Runs the jobs through Main, headless, against the ClientQuery stand-in.
 */
public class MainTest {

	@Test(timeout = 60000)
	public void jobsRunThroughTheStandIn() throws Exception {
		Path props = Files.createTempDirectory("clientquery").resolve("clientquery.properties");
		Files.copy(Path.of("stubs/clientquery.properties"), props);
		Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/ClientQuery.java", props.toString()).start();
		try {
			// Waits for the stub's first printed line, which comes only after its socket is bound,
			// so Main never connects before anything listens.
			stub.inputReader().readLine();
			System.setProperty("glass.platform", "Monocle");
			System.setProperty("monocle.platform", "Headless");
			System.setProperty("prism.order", "sw");
			Platform.startup(() -> {});
			// A wrong key fails inside the FutureTask, and the message three causes down is the
			// stub's "refused".
			assertEquals("refused", assertThrows(Exception.class, start("x")::get)
					.getCause().getCause().getCause().getMessage());
			Scene scene = start("ABCD-1234").get();
			String server = "Server: 1 - My Test Server | Channel: ";
			// A null label matches no button, so this reads the window as first shown.
			assertEquals(server + "2\nLobby/Quiet Room\n", press(scene, null));
			assertEquals(server + "2\nLobby/Quiet Room\nBob\nalice\nzoe", press(scene, "Show Clients"));
			// The stub rereads the file for each command and Properties keeps the last cid, so
			// channel 7 becomes current.
			Files.writeString(props, "\ncid=7\n", StandardOpenOption.APPEND);
			assertEquals(server + "7\nAway\nBob\nalice\nzoe", press(scene, "Select Channel"));
			stub.destroy();
			stub.waitFor();
			// With the stub gone, the next press fails with "Connection closed".
			assertEquals("Connection closed", assertThrows(Exception.class, () -> press(scene, "Show Clients"))
					.getCause().getCause().getCause().getMessage());
		} finally {
			// Runs even after a failed assertion, so port 25639 is released.
			stub.destroy();
		}
	}

	private static FutureTask<Scene> start(String key) throws Exception {
		FutureTask<Scene> started = new FutureTask<>(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			return stage.getScene();
		});
		Platform.runLater(started);
		DialogPane dialog = null;
		// started cannot be awaited first, so this polls for a window whose root is a DialogPane.
		while(dialog == null)
			dialog = fx(() -> (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot())
					.filter(DialogPane.class::isInstance).findFirst().orElse(null));
		DialogPane pane = dialog;
		fx(() -> {
			((TextInputControl) pane.lookup(".text-field")).setText(key);
			((ButtonBase) pane.lookupButton(ButtonType.OK)).fire();
			return null;
		});
		return started;
	}

	private static String press(Scene scene, String button) throws Exception {
		return fx(() -> {
			// Fires every button whose label equals the argument.
			scene.getRoot().lookupAll(".button").stream().filter(b -> ((Labeled) b).getText().equals(button))
					.forEach(b -> ((ButtonBase) b).fire());
			return ((Labeled) scene.lookup("#selectedChannelLbl")).getText() + "\n"
					+ ((TextInputControl) scene.lookup("#outputArea")).getText();
		});
	}

	private static <T> T fx(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		Platform.runLater(task);
		return task.get();
	}
}
