package application;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one reply line: its entries, split at |, in order.
 */
public class ArrayResponse {

	private List<MapWrapper> wrapperList = new ArrayList<>();

	public ArrayResponse(String line) {
		for(String entry : line.split("\\|"))
			wrapperList.add(new MapWrapper(entry));
	}

	public MapWrapper getWrapper() {
		return wrapperList.get(0);
	}

	public List<MapWrapper> getWrapperList() {
		return wrapperList;
	}
}
