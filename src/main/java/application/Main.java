package application;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the program: loads Main.fxml, whose Controller asks for the auth key, and shows it.
 */
public class Main extends Application {

	@Override
	public void start(Stage stage) throws Exception {
		stage.setScene(new Scene(FXMLLoader.load(getClass().getResource("Main.fxml"))));
		stage.setTitle("ClientQuery Channel Viewer");
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
