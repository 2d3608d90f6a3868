/*
 * JavaFX controller that asks for an auth key, opens a line-based text socket to a query service
 * on the local machine and drives it with commands. write sends one newline-terminated command,
 * and readNext gathers reply lines up to the closing "error" status line, throwing when the status
 * is not ok. Every write must be matched by exactly one readNext so that replies stay in step with
 * their commands. serverId and selectedChannelId are shared between the two button handlers.
 */
package application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputDialog;

public class Controller {

	@FXML // fx:id="outputArea"
    private TextArea outputArea; // Value injected by FXMLLoader

    @FXML // fx:id="selectedChannelLbl"
    private Label selectedChannelLbl; // Value injected by FXMLLoader
    
    /**
     * Opened in initialize, and closed there if setup fails or later in finalize.
     */
    private Socket sock;
    
    private BufferedReader in;
    private Writer out;
    
    /**
     * A value of 0 means no channel has been read yet, which makes onShowClients run
     * onSelectChannel first.
     */
    private int selectedChannelId = 0;
    private int serverId;
    
    @Override
    protected void finalize() throws Throwable {
    	if(sock != null && !sock.isClosed())
    		sock.close();
    }
    
    @FXML // This method is called by the FXMLLoader when initialization is complete
    public void initialize() throws UnknownHostException, IOException {
       
    	TextInputDialog dia = new TextInputDialog();
    	dia.setTitle("Auth Key Required");
    	dia.setHeaderText("Please enter your Ts3 client query auth key\n"
    			+ "(Tools->Options->Addons->ClientQuery->Settings)");
    	dia.setContentText("Auth key:");
    	// Cancelling the dialog gives an empty Optional, so the app exits without connecting.
    	Optional<String> result = dia.showAndWait();
    	if(result.isPresent()){
    		
    		sock = new Socket("localhost", 25639);
    		try {
    			in  = new BufferedReader(new InputStreamReader(sock.getInputStream(), Charset.forName("UTF-8")));
    			out = new OutputStreamWriter(sock.getOutputStream());
    		
    			// Skips the five greeting lines the service sends on connect; without this,
    			// readNext would take them as the reply to the auth command.
    			for(int i = 0; i < 5; i++)
    				System.out.println(in.readLine());
    		
    
    			write("auth apikey=" + result.get());
    		
    			// Throws if the key is rejected, which reaches the catch below.
    			readNext();
    		
    			onSelectChannel(null);
    		} catch(Exception e) {
    			// Any setup failure closes the socket before rethrowing, so the load fails without
    			// leaving a connection open.
    			sock.close();
    			throw e;
    		}
    	} else
    		Platform.exit();
    }

    @FXML
    void onSelectChannel(ActionEvent event) throws IOException  {
    	
    	write("currentschandlerid");
    	serverId = readNext().getResponse().getInt("schandlerid");
    	
    	// Switches the session to the handler just read, so that whoami and the channel and server
    	// queries below refer to it.
    	write("use " + serverId);
    	
    	// The reply to "use" is only a status line, but it must still be read so the next reply
    	// lines up with whoami.
    	readNext(); // Skip result
    	
    	write("whoami");
    	selectedChannelId = readNext().getResponse().getInt("cid");
    	
    	write("channelconnectinfo cid=" + selectedChannelId);
    	String channelName = readNext().getResponse().getString("path");
    	
    	write("servervariable virtualserver_name");
    	String serverName = readNext().getResponse().getString("virtualserver_name");
    	
    	selectedChannelLbl.setText(String.format("Server: %d - %s | Channel: %d\n%s", 
    			serverId, serverName, selectedChannelId, channelName));
    }

    @FXML
    void onShowClients(ActionEvent event) throws IOException {
    	
    	if(selectedChannelId == 0){
    		onSelectChannel(null);
    	}
    	
    	write("channelclientlist cid=" + selectedChannelId);
    	
    	List<String> clientList = new ArrayList<>();
    	
    	for(MapWrapper wrapper : readNext().getArrayResponse().getWrapperList()) {
    		clientList.add(wrapper.getString("client_nickname"));
    	}
 
    	// Names are sorted and placed one per line; an empty channel leaves the area blank.
    	outputArea.setText(clientList.stream().sorted().collect(Collectors.joining("\n")));
    }
    
    private Response readNext() throws IOException {
    	
    	System.out.println("RESPONSE START");
    	Response res = new Response();
    	
    	// Blank lines are skipped, and each other data line replaces the previous one, so only the
    	// last is kept; the first line starting with "error" ends the reply.
    	while(true){
    		String line = in.readLine(); // result
    		System.out.println("line: " + line);
    		if(line == null)
    			throw new IOException("Connection closed");

    		if(!line.isEmpty()){
    			if(line.startsWith("error")){
    				res.setError(line);
    				break;
    			} else
        			res.setResponse(line);
    		}
    	}
    	
    	System.out.println("OK: " + res.isOk());
    	System.out.println("Res:" + (res.getResponse() != null) + " == " + res.getResponse());
    	System.out.println("RESPONSE END");
    	// A status line such as "error id=0 msg=ok" passes; any other id throws with the msg text.
    	if(!res.isOk())
    		throw new IOException(res.getError().getString("msg"));

    	return res;
    }
    
    private void write(String text) throws IOException {
    	
    	// Keep the auth key out of the log
    	System.out.println("WRITE: " + (text.startsWith("auth ") ? "auth apikey=***" : text));
    	
    	out.write(text + "\n");
    	// Flushing is needed because the writer buffers, and the service would never see the
    	// command otherwise.
    	out.flush();
    }
}
