/*
 * Checks that a reply line splits at | into ordered entries with unescaped values: a\sb\p\/c\\s
 * becomes a b|/c\s, and the bare key selected maps to "".
 */
package application;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ReplyTest {

	@Test
	public void lineIsReadAsUnescapedEntriesInOrder() {
		Response res = new Response();
		res.setResponse("clid=1 client_nickname=a\\sb\\p\\/c\\\\s|clid=2 selected");
		List<MapWrapper> list = res.getArrayResponse().getWrapperList();
		assertEquals(2, list.size());
		assertEquals(1, res.getResponse().getInt("clid"));
		assertEquals("a b|/c\\s", list.get(0).getString("client_nickname"));
		assertEquals(2, list.get(1).getInt("clid"));
		assertEquals("", list.get(1).getString("selected"));
	}
}
