/*
 * Holds one parsed reply: its last data line, kept both as an ArrayResponse and its wrapper, plus
 * the closing status line.
 */
package application;

public class Response {

	private ArrayResponse arrayResponse;
	private MapWrapper response;
	
	private MapWrapper error;
	
	public Response() {}

	public ArrayResponse getArrayResponse() {
		return arrayResponse;
	}

	public MapWrapper getError() {
		return error;
	}

	public MapWrapper getResponse() {
		return response;
	}
	
	public boolean isOk(){
		// A reply counts as ok only when a status line was read and its id equals 0.
		return error != null && error.getInt("id") == 0;
	}
	
	void setError(String line){
		this.error = new ArrayResponse(line).getWrapper();
	}
	
	void setResponse(String line){
		this.arrayResponse = new ArrayResponse(line);
		this.response = arrayResponse.getWrapper();
	}
}
