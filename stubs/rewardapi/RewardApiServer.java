// Stand-in for the reward network's XML API server (an ad service that can't be had here), on the JDK's
// HttpServer at 127.0.0.1 and a free port. Each POST is answered with <api_value><result>true</result> and
// the posted elements echoed back; a body that is not well-formed XML gets <result>false</result>, an
// <error> and an <err_code>. Point CSyncApi.API_HOST ("http://127.0.0.1") and API_PORT at it.
package rewardapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class RewardApiServer {
	public static final int ERR_NOT_XML = 400;

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><api_value>";
				try {
					Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(exchange.getRequestBody()).getDocumentElement().getFirstChild();
					answer += "<result>true</result>";
					for (; node != null; node = node.getNextSibling()) {
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							answer += element(node.getNodeName(), node.getTextContent());
						}
					}
				} catch (Exception e) {
					answer += "<result>false</result>" + element("error", e.getMessage()) + element("err_code", "" + ERR_NOT_XML);
				}
				byte[] body = (answer + "</api_value>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}
}
