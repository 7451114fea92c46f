/*
 * Stand-in for the reaction search server, which can't be had here: a small working replacement on
 * the JDK's HTTP server. It answers ServerSession's requests (createUser, releaseUser, runQuery,
 * getHit, setParam) by searching the reactions of reactions.txt, shipped beside it in stubs/.
 * Start: java -cp target/reaction-search-client-1.0.jar re.SearchServer [port [reaction file]]
 */
package re;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class SearchServer implements HttpHandler {

	private static final List<String> ELEMENTS = Arrays.asList("H", "He", "Li", "Be", "B", "C", "N",
		"O", "F", "Ne", "Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca");
	private static final Pattern ATOM = Pattern.compile("([A-Z][a-z]?)/(\\d+)@(-?[\\d.]+),(-?[\\d.]+)");
	private static final Pattern BOND = Pattern.compile("(\\d+)([-=#])(\\d+)");
	private final List<C_Reaction> reactions = new ArrayList<>();
	/**
	 * The reactant and product side of each reaction, made once for every search.
	 */
	private final List<Side[]> reactionSides = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();

	/***** A user's query, its parameters and its hits *****/

	private static final class Session {
		Side[] query;
		boolean hasCentre;
		C_QueryParam[] params;
		int minYield = 50;
		List<Integer> hits = new ArrayList<>();
		List<int[][]> matches = new ArrayList<>();
		int cursor;
	}

	/**
	 * The atoms of one side of a reaction, over all its molecules, with bond orders between them
	 * (wedge and hashed counting as single).
	 */
	private static final class Side {
		int[] element, map, charge, degree, mol, atom;
		int[][] order;

		Side(C_Molecule[] molecules, int from, int count) {
			int size = 0;
			for (int m = from; m < from + count; m++) size += molecules[m].atoms.length;
			element = new int[size];
			map = new int[size];
			charge = new int[size];
			degree = new int[size];
			mol = new int[size];
			atom = new int[size];
			order = new int[size][size];
			int base = 0;
			for (int m = from; m < from + count; m++) {
				C_Atom[] atoms = molecules[m].atoms;
				for (int a = 0; a < atoms.length; a++) {
					element[base + a] = atoms[a].atomicNo;
					map[base + a] = atoms[a].mapNo;
					charge[base + a] = atoms[a].charge;
					mol[base + a] = m;
					atom[base + a] = a;
				}
				for (C_Bond b : molecules[m].bonds) {
					int kind = b.order == 9 || b.order == 5 ? 1 : b.order;
					order[base + b.atom1][base + b.atom2] = order[base + b.atom2][base + b.atom1] = kind;
					degree[base + b.atom1]++;
					degree[base + b.atom2]++;
				}
				base += atoms.length;
			}
		}

		int find(int mapNo) {
			for (int i = 0; mapNo > 0 && i < map.length; i++) {
				if (map[i] == mapNo) return i;
			}
			return -1;
		}

		/**
		 * The bonds of atom i to mapped atoms, as neighbour map number and order, sorted.
		 */
		String mappedBonds(int i) {
			List<Integer> bonds = new ArrayList<>();
			for (int j = 0; j < map.length; j++) {
				if (order[i][j] > 0 && map[j] > 0) bonds.add(map[j] * 4 + order[i][j]);
			}
			bonds.sort(null);
			return bonds.toString();
		}
	}

	/***** Constructor *****/

	public SearchServer(InputStream reactionFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(reactionFile, StandardCharsets.UTF_8));
		List<List<C_Molecule>> roles = List.of();
		for (String line; (line = in.readLine()) != null; ) {
			if (line.startsWith("reaction ")) {
				String[] fields = line.substring(9).split("\\|");
				C_Reaction reaction = new C_Reaction();
				reaction.name = fields[0];
				reaction.yield = Integer.parseInt(fields[1]);
				reaction.arrowLines = new C_TextInfo[fields.length - 2];
				for (int i = 2; i < fields.length; i++) reaction.arrowLines[i - 2] = text(0, fields[i]);
				reactions.add(reaction);
				roles = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
			} else if (line.matches("(reactant|product|catalyst) .*")) {
				int role = line.startsWith("reactant") ? 0 : line.startsWith("product") ? 1 : 2;
				roles.get(role).add(molecule(line.substring(line.indexOf(' ') + 1)));
				C_Reaction reaction = reactions.get(reactions.size() - 1);
				reaction.noOfEducts = roles.get(0).size();
				reaction.noOfProducts = roles.get(1).size();
				reaction.noOfCatalysts = roles.get(2).size();
				List<C_Molecule> all = new ArrayList<>(roles.get(0));
				all.addAll(roles.get(1));
				all.addAll(roles.get(2));
				reaction.molecules = all.toArray(new C_Molecule[0]);
			}
		}
		for (C_Reaction reaction : reactions) {
			reactionSides.add(new Side[] {new Side(reaction.molecules, 0, reaction.noOfEducts),
				new Side(reaction.molecules, reaction.noOfEducts, reaction.noOfProducts)});
		}
	}

	/***** Public methods *****/

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		InputStream file = args.length > 1 ? new FileInputStream(args[1])
			: SearchServer.class.getResourceAsStream("/reactions.txt");
		HttpServer server = start(port, file);
		System.out.println("Search server stand-in on http://localhost:" + server.getAddress().getPort());
	}

	/**
	 * Serves the reactions of the file on localhost; port 0 takes a free one.
	 */
	public static HttpServer start(int port, InputStream reactionFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new SearchServer(reactionFile));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			exchange.getRequestBody().readAllBytes();
			reply = answer(exchange.getRequestHeaders());
		} catch (Exception e) {
			reply = "Error:" + e;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/***** Private methods *****/

	private synchronized String answer(Headers request) throws IOException {
		String what = String.valueOf(request.getFirst("what"));
		if (what.equals("createUser")) {
			String id = UUID.randomUUID().toString();
			sessions.put(id, new Session());
			return "Message:" + id;
		}
		String id = String.valueOf(request.getFirst("sessionID"));
		Session session = sessions.get(id);
		if (session == null) return "Error:Invalid session";
		switch (what) {
		case "releaseUser":
			sessions.remove(id);
			return "Message:released";
		case "runQuery":
			return "Object:" + ObjectCodec.encode(runQuery(session,
				(C_Reaction) ObjectCodec.decode(request.getFirst("query"))));
		case "getHit":
			if (session.query == null) return "Error:No query has run";
			if (session.hits.isEmpty()) return "Error:No matching reaction";
			int last = session.hits.size();
			switch (Integer.parseInt(request.getFirst("hitNo"))) {
			case -4: session.cursor = 1; break;
			case -3: session.cursor = last; break;
			case -2: session.cursor = Math.max(1, session.cursor - 1); break;
			case -1: session.cursor = Math.min(last, session.cursor + 1); break;
			default: return "Error:Unknown hit number";
			}
			return "Object:" + ObjectCodec.encode(hit(session, session.cursor - 1));
		case "setParam":
			if (session.query == null) return "Error:No query has run";
			int paramNo = Integer.parseInt(request.getFirst("paramNo"));
			int value = Integer.parseInt(request.getFirst("paramValue"));
			if (paramNo == -1) session.minYield = value;
			else if (paramNo >= 0 && paramNo < session.params.length) session.params[paramNo].value = (short) value;
			else return "Error:Unknown parameter " + paramNo;
			return "Message:" + search(session);
		default:
			return "Error:Unknown request " + what;
		}
	}

	/**
	 * Finds the reaction centre, the mapped atoms whose charge or bonds to mapped atoms differ
	 * between the sides; its reactant atoms get the element and changing group parameters, the
	 * product atoms outside it the retained functionality parameter.
	 */
	private C_QueryResult runQuery(Session session, C_Reaction query) {
		Side reactant = new Side(query.molecules, 0, 1), product = new Side(query.molecules, 1, 1);
		session.query = new Side[] {reactant, product};
		boolean[] centre = new boolean[product.map.length];
		session.hasCentre = false;
		List<C_QueryParam> params = new ArrayList<>();
		for (int a = 0; a < reactant.map.length; a++) {
			int b = product.find(reactant.map[a]);
			if (b == -1 || (reactant.charge[a] == product.charge[b]
				&& reactant.mappedBonds(a).equals(product.mappedBonds(b)))) continue;
			centre[b] = session.hasCentre = true;
			params.add(param(0, a, 1, 1, "same element"));
			params.add(param(0, a, 2, 0, "as drawn", "more substituents allowed"));
		}
		for (int b = 0; b < product.map.length; b++) {
			if (!centre[b]) params.add(param(1, b, 3, 0, "required", "ignored"));
		}
		session.params = params.toArray(new C_QueryParam[0]);
		C_QueryResult result = new C_QueryResult();
		result.queryParams = session.params;
		result.errorNo = session.hasCentre ? 0 : 1;
		result.noOfHits = search(session);
		result.noOfReactions = reactions.size();
		result.noOfDatabases = 1;
		return result;
	}

	/**
	 * Matches every reaction of the file against the query and its parameters, and puts the cursor
	 * before the first hit.
	 */
	private int search(Session session) {
		Side[] query = session.query;
		boolean[][] anyElement = {new boolean[query[0].map.length], new boolean[query[1].map.length]};
		boolean[][] ignored = {new boolean[query[0].map.length], new boolean[query[1].map.length]};
		boolean[] asDrawn = new boolean[query[0].map.length];
		for (C_QueryParam p : session.params) {
			int partner = query[1 - p.mol].find(query[p.mol].map[p.atom]);
			boolean set = p.paramType == 3 ? p.value == 1 : p.value == 0;
			if (p.paramType == 2) {
				asDrawn[p.atom] = set;
				continue;
			}
			boolean[][] target = p.paramType == 1 ? anyElement : ignored;
			target[p.mol][p.atom] = set;
			if (partner != -1) target[1 - p.mol][partner] = set;
		}
		session.hits.clear();
		session.matches.clear();
		session.cursor = 0;
		for (int r = 0; session.hasCentre && r < reactions.size(); r++) {
			if (reactions.get(r).yield < session.minYield) continue;
			int[][] found = {new int[query[0].map.length], new int[query[1].map.length]};
			Arrays.fill(found[0], -1);
			Arrays.fill(found[1], -1);
			if (embed(query, reactionSides.get(r), anyElement, ignored, asDrawn, found, 0, 0)) {
				session.hits.add(r);
				session.matches.add(found);
			}
		}
		return session.hits.size();
	}

	/**
	 * Places query atom i of side s and all after it: distinct atoms of the same element (unless
	 * any element is allowed), each query bond onto a bond of the same order, an atom drawn as is
	 * with as many bonds, and mapped atoms of the two sides onto atoms that share a map number.
	 * Two atoms mapped on both sides whose bond the query makes, breaks or changes get exactly the
	 * query's order on each side, none included.
	 */
	private static boolean embed(Side[] query, Side[] sides, boolean[][] anyElement, boolean[][] ignored,
			boolean[] asDrawn, int[][] found, int s, int i) {
		if (i == query[s].map.length) return s == 1 || embed(query, sides, anyElement, ignored, asDrawn, found, 1, 0);
		if (ignored[s][i]) return embed(query, sides, anyElement, ignored, asDrawn, found, s, i + 1);
		Side q = query[s], t = sides[s];
		int partner = query[1 - s].find(q.map[i]);
		int partnerTarget = partner == -1 ? -1 : found[1 - s][partner];
		candidates:
		for (int c = 0; c < t.map.length; c++) {
			if (!anyElement[s][i] && t.element[c] != q.element[i]) continue;
			if (s == 0 && asDrawn[i] && t.degree[c] != q.degree[i]) continue;
			if (partnerTarget != -1 && (t.map[c] == 0 || t.map[c] != sides[1 - s].map[partnerTarget])) continue;
			for (int j = 0; j < i; j++) {
				int partnerJ = query[1 - s].find(q.map[j]);
				boolean changes = partner != -1 && partnerJ != -1 && q.order[i][j] != query[1 - s].order[partner][partnerJ];
				if (found[s][j] == c || (found[s][j] != -1 && (q.order[i][j] > 0 || changes) && q.order[i][j] != t.order[c][found[s][j]])) {
					continue candidates;
				}
			}
			found[s][i] = c;
			if (embed(query, sides, anyElement, ignored, asDrawn, found, s, i + 1)) return true;
		}
		found[s][i] = -1;
		return false;
	}

	/**
	 * The index-th hit, each atom's mapNo telling how it stands to the match: positive where the
	 * query matched it (its own map number, or a free one), negative for the other mapped atoms,
	 * 0 for the rest.
	 */
	private C_Reaction hit(Session session, int index) {
		int number = session.hits.get(index);
		C_Reaction source = reactions.get(number);
		int[][] found = session.matches.get(index);
		C_Reaction hit = new C_Reaction();
		hit.name = source.name;
		hit.yield = source.yield;
		hit.noOfEducts = source.noOfEducts;
		hit.noOfProducts = source.noOfProducts;
		hit.noOfCatalysts = source.noOfCatalysts;
		hit.arrowLines = source.arrowLines;
		hit.rxnInfos = new C_TextInfo[] {text(4, "Reaction"), text(0, source.name), text(4, "Yield"),
			text(0, source.yield + " %"), text(8, "Entry"), text(0, (number + 1) + " of " + reactions.size())};
		int free = 1;
		for (C_Molecule m : source.molecules) {
			for (C_Atom a : m.atoms) free = Math.max(free, a.mapNo + 1);
		}
		hit.molecules = new C_Molecule[source.molecules.length];
		for (int m = 0, base = 0; m < source.molecules.length; m++) {
			C_Molecule molecule = source.molecules[m];
			int s = m < source.noOfEducts ? 0 : m < source.noOfEducts + source.noOfProducts ? 1 : -1;
			if (m == source.noOfEducts) base = 0;
			hit.molecules[m] = new C_Molecule();
			hit.molecules[m].bonds = molecule.bonds;
			hit.molecules[m].atoms = new C_Atom[molecule.atoms.length];
			int matched = 0;
			for (int a = 0; a < molecule.atoms.length; a++) {
				C_Atom atom = hit.molecules[m].atoms[a] = new C_Atom();
				atom.atomicNo = molecule.atoms[a].atomicNo;
				atom.x = molecule.atoms[a].x;
				atom.y = molecule.atoms[a].y;
				int own = molecule.atoms[a].mapNo, target = base + a;
				if (s != -1 && Arrays.stream(found[s]).anyMatch(t -> t == target)) {
					atom.mapNo = own > 0 ? own : free++;
					matched++;
				} else {
					atom.mapNo = -own;
				}
			}
			base += molecule.atoms.length;
			hit.molecules[m].molInfos = new C_TextInfo[] {text(4, "Name"), text(0, molecule.molInfos[1].text),
				text(5, "Matched atoms"), text(0, matched + " of " + molecule.atoms.length)};
		}
		return hit;
	}

	private static C_QueryParam param(int mol, int atom, int type, int value, String... texts) {
		C_QueryParam p = new C_QueryParam();
		p.mol = mol;
		p.atom = atom;
		p.paramType = type;
		p.value = (short) value;
		p.paramText = texts;
		return p;
	}

	private static C_TextInfo text(int properties, String text) {
		C_TextInfo info = new C_TextInfo();
		info.properties = properties;
		info.text = text;
		return info;
	}

	/**
	 * Reads "name: atoms; bonds" of the reaction file.
	 */
	private static C_Molecule molecule(String line) {
		C_Molecule molecule = new C_Molecule();
		String[] parts = line.split("[:;]");
		List<C_Atom> atoms = new ArrayList<>();
		for (Matcher m = ATOM.matcher(parts[1]); m.find(); ) {
			C_Atom atom = new C_Atom();
			atom.atomicNo = ELEMENTS.indexOf(m.group(1)) + 1;
			atom.mapNo = Integer.parseInt(m.group(2));
			atom.x = Float.parseFloat(m.group(3));
			atom.y = Float.parseFloat(m.group(4));
			atoms.add(atom);
		}
		List<C_Bond> bonds = new ArrayList<>();
		for (Matcher m = BOND.matcher(parts.length > 2 ? parts[2] : ""); m.find(); ) {
			C_Bond bond = new C_Bond();
			bond.atom1 = Integer.parseInt(m.group(1)) - 1;
			bond.atom2 = Integer.parseInt(m.group(3)) - 1;
			bond.order = "-=#".indexOf(m.group(2)) + 1;
			bonds.add(bond);
		}
		molecule.atoms = atoms.toArray(new C_Atom[0]);
		molecule.bonds = bonds.toArray(new C_Bond[0]);
		molecule.molInfos = new C_TextInfo[] {text(4, "Name"), text(0, parts[0].trim())};
		return molecule;
	}
}
