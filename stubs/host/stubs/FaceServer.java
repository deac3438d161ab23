/*
 * Stand-in for the app's servers, on the JDK's com.sun.net.httpserver at a free loopback port.
 * start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's fixed URLs reach it
 * unchanged and each request's absolute URL tells which host was meant:
 * - upload.mobile-apps.example/FRT/matchStarFace.php: a small working face search. It compares
 *   the uploaded picture with the star gallery of the chosen sex (FRT/M, FRT/F) and the user
 *   gallery (FRT/U, plus the uploads shared with share=S) by the mean colour of 4x4 cells, and
 *   answers the best three of each in the form ResultFaceList reads;
 * - www.facehost.example/FRT/<db>/<image>: the gallery pictures, 404 for any other;
 * - ads.buzzcity.net and push.example: plain ad stand-ins, a placeholder banner and the
 *   package line of push.txt ("id#pkgName#pkgDesc#pkgImg") with its image.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class FaceServer {
	private static HttpServer server;
	/** The package line the push server answers; push.txt at the start. */
	public static String push;
	/** The query of the last face search, as the app sent it. */
	public static String lastQuery;
	/** Each gallery folder (M, F, U) maps its image names to their pictures' bytes. */
	private static final Map<String, Map<String, byte[]>> galleries = new LinkedHashMap<>();

	public static synchronized void start() throws IOException {
		if (server == null) {
			for (String db : new String[] {"M", "F", "U"}) {
				Map<String, byte[]> g = new LinkedHashMap<>();
				for (int i = 1; i <= 3; i++) {
					String name = db.toLowerCase() + i + ".png";
					g.put(name, read("FRT/" + db + "/" + name));
				}
				galleries.put(db, g);
			}
			push = new String(read("push.txt"), StandardCharsets.UTF_8);
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", FaceServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static byte[] read(String name) throws IOException {
		try (InputStream in = FaceServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		byte[] body = null;
		int status = 200;
		try {
			if ("upload.mobile-apps.example".equals(host) && path.equals("/FRT/matchStarFace.php")) {
				lastQuery = uri.getQuery();
				body = search(query(uri), ex.getRequestBody().readAllBytes());
			} else if ("www.facehost.example".equals(host) && path.startsWith("/FRT/")) {
				String[] p = path.substring(5).split("/");
				Map<String, byte[]> g = p.length == 2 ? galleries.get(p[0]) : null;
				body = g == null ? null : g.get(p[1]);
			} else if ("ads.buzzcity.net".equals(host) && path.equals("/show.php")) {
				body = read("banner.png");
			} else if ("push.example".equals(host) && path.equals("/push_/newPkg.php")) {
				body = push.getBytes(StandardCharsets.UTF_8);
			} else if ("push.example".equals(host) && path.equals("/push_/pkg.png")) {
				body = read("pkg.png");
			}
		} catch (IllegalArgumentException e) {
			status = 400;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> q = new LinkedHashMap<>();
		if (uri.getQuery() != null) {
			for (String pair : uri.getQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return q;
	}

	/** Answers "MATCH <entry>^<entry>^...^", each entry "<similarity> -<letter><db>/<image>". */
	private static byte[] search(Map<String, String> q, byte[] photo) throws IOException {
		double[] sig = signature(photo);
		String star = "F".equals(q.get("sex")) ? "F" : "M";
		StringBuilder sb = new StringBuilder("MATCH ");
		sb.append(best3("s", star, sig)).append(best3("u", "U", sig));
		if ("S".equals(q.get("share"))) {
			Map<String, byte[]> users = galleries.get("U");
			users.put("up" + users.size() + q.getOrDefault("ext", ".jpg"), photo);
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String best3(String letter, String db, double[] sig) throws IOException {
		List<Object[]> found = new ArrayList<>();
		for (Map.Entry<String, byte[]> e : galleries.get(db).entrySet()) {
			double[] other = signature(e.getValue());
			double diff = 0;
			for (int i = 0; i < sig.length; i++) diff += Math.abs(sig[i] - other[i]);
			found.add(new Object[] {1 - diff / (sig.length * 255), e.getKey()});
		}
		found.sort((a, b) -> Double.compare((Double) b[0], (Double) a[0]));
		StringBuilder sb = new StringBuilder();
		for (Object[] f : found.subList(0, Math.min(3, found.size()))) {
			sb.append(String.format(Locale.US, "%.3f -%s%s/%s^", f[0], letter, db, f[1]));
		}
		return sb.toString();
	}

	/** The mean red, green and blue of each cell of a 4x4 grid. */
	private static double[] signature(byte[] data) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null) throw new IllegalArgumentException("not an image");
		double[] sig = new double[48];
		int[] count = new int[16];
		int w = img.getWidth(), h = img.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = img.getRGB(x, y);
				int cell = (y * 4 / h * 4 + x * 4 / w) * 3;
				sig[cell] += (rgb >> 16) & 0xff;
				sig[cell + 1] += (rgb >> 8) & 0xff;
				sig[cell + 2] += rgb & 0xff;
				count[cell / 3]++;
			}
		}
		for (int i = 0; i < 48; i++) sig[i] /= Math.max(1, count[i / 3]);
		return sig;
	}
}
