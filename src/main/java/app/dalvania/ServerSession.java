/*
 * Keeps a single client session with a reaction query server and turns the application's reaction
 * data into the server's object model and back. Every request opens a new connection to one shared
 * URL, names its operation in a "what" request property and reads the whole reply as text. A reply
 * starting with "Error" is shown to the user, "Message" carries a plain value and "Object" carries
 * an encoded object that is decoded with the inherited codec. A session must be opened before
 * runQuery, which must succeed before fetchHit or setParam is of use. Those two only report a lost
 * session, while runQuery opens a new one itself.
 */
package app.dalvania;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import re.C_Atom;
import re.C_Bond;
import re.C_Molecule;
import re.C_QueryResult;
import re.C_Reaction;
import re.C_TextInfo;
import re.ObjectCodec;

public final class ServerSession extends ObjectCodec
    {
    /**
     * The one shared session, created lazily by getInstance and kept even when opening the session
     * fails.
     */
    private static ServerSession instance = null;
    /**
     * Static and read on every request, so a change through setServerUrl affects later requests of
     * the existing session too.
     */
    private static String serverUrl = "http://reactionserver.example:8081";
    /**
     * Null means no open session: before the first successful open, after closeSession, or after
     * the server answered "Error:Invalid session".
     */
    private String sessionId;
    /**
     * Time of the last failed open attempt, used to hold off retries; starting at zero lets the
     * first attempt through.
     */
    private long lastFailureTime;
    /**
     * Kept from the last successful runQuery so that setParam can update its hit count in place.
     */
    private C_QueryResult queryResult;

    public static void setServerUrl(String url)
        {
        serverUrl = url;
        System.out.println("PARAM serverURL:"+url);
        }

    /**
     * Parameters travel only as request properties and no body is written, so the operations
     * differ only in their headers. Caching is off so that each request reaches the server.
     */
    private static URLConnection openConnection() throws IOException
    {
    URL url = new URL(serverUrl);
    URLConnection con = url.openConnection();
    con.setDoInput(true);
    con.setDoOutput(true);
    con.setUseCaches(false);
    con.setRequestProperty("Content-Type",
                           "application/x-java-serialized-object");
    return con;
    }


    /**
     * Getting the input stream sends the request, and the loop blocks until the server closes the
     * stream. An empty reply, an IOException and any other Throwable all end up as null after
     * printing, so callers cannot tell a failure from an empty reply.
     */
    private static String readResponse(URLConnection con)
    {
    // Read the response
    try (BufferedInputStream in =
            new BufferedInputStream( con.getInputStream() ))
    {
    StringBuilder response = new StringBuilder();
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf, 0, buf.length)) != -1)
        response.append(new String(buf, 0, len));

    // An empty reply is reported as null, which callers turn into "No response from server".
    if (response.length() == 0)
        return null;

    return response.toString();
    }
    catch (IOException ex)
    {
    System.out.println(ex.toString());
    return null;
    }
    catch (Throwable e)
    {
    System.out.println(e.toString());
    return null;
    }

    }

    /**
     * Does nothing when no session is open. The release request's reply and any failure are
     * ignored apart from printing the stack trace.
     */
    protected static void closeSession()
        {
        if (instance != null)
            if (instance.sessionId != null)
                {
                ProgressReporter.getInstance().showWarning("Closing Communication Channel ...");
                try
                    {
                    URLConnection con = openConnection();
                    con.addRequestProperty("sessionID", instance.sessionId);
                    con.addRequestProperty("what", "releaseUser");

                    readResponse(con);
                    }
                catch (Exception e)
                    {
                    e.printStackTrace();
                    }

                // Cleared even when the release request failed. Only runQuery reopens a session
                // after this; fetchHit and setParam report an idle session instead.
                instance.sessionId = null;
                System.gc();
                System.runFinalization();
                ProgressReporter.getInstance().redisplay();
                }
        }

    /**
     * On the first call this creates the instance and tries to open a session. The instance is
     * stored and returned even if that open fails, leaving sessionId null for runQuery to retry.
     */
    protected static ServerSession getInstance()
        {
        if (instance == null)
            {
            instance = new ServerSession();
            instance.openSession();
            }
        return instance;
        }

    /**
     * Does nothing when a session is already open. Otherwise it asks the server for a new user and
     * stores the returned id. Any failure is shown in an error dialog after the progress display
     * is restored.
     */
    private void openSession()
        {
        String error = null;
        if (sessionId == null)
            {
            ProgressReporter.getInstance().showWarning("Opening session...");
            // Worked case: an open fails at time t, and a retry at t+4000 ms gives 4000 < 10000,
            // so the user is told to wait and the server is not contacted. That refusal does not
            // reset lastFailureTime, so a retry at t+10000 or later is allowed.
            if (System.currentTimeMillis() - lastFailureTime < 10000)
                error = "Please wait at least 10 seconds before retrying "
                        +"when the server is busy.";
            else
                {
                try
                    {
                    URLConnection con = openConnection();
                    con.addRequestProperty("what", "createUser");

                    // A reply such as "Message:xyz" loses its first eight characters, the
                    // seven-letter prefix plus one separator, and the trimmed rest "xyz" becomes
                    // the session id.
                    String responses = readResponse(con);
                    if (responses == null)
                        error = "No response from server";
                    else
                        if (responses.startsWith("Error"))
                            error = responses;
                        else
                            if (responses.startsWith("Message"))
                                // skip the "Message" prefix and its separator
                                sessionId = responses.substring(7 + 1).trim();
                            else
                                error = "Unexpected response:"+responses;
                    }
                catch (IOException e)
                    {
                    error = e.getMessage();
                    e.printStackTrace();
                    }
                // Only real attempts that failed restart the 10-second wait.
                if (error != null)
                    lastFailureTime = System.currentTimeMillis();
                }
            ProgressReporter.getInstance().redisplay();
            }
        if (error != null)
            showError(error);
        }

    /**
     * Walks up the parent chain from the application component to its topmost container and uses
     * that as the dialog's owner. The cast requires that container to be a Frame.
     */
    private static void showError(String error)
    {
    Component frame = AppUi.getInstance();
    while(frame.getParent() != null)
        frame = frame.getParent();

    new ErrorDialog((Frame)frame,error);
    }

    private ServerSession()
        {
        }

    /**
     * Builds a one-educt, one-product query from the first two molecules of reactionData, sends
     * it, and returns the decoded result, which is also kept in queryResult. It returns null if no
     * session can be opened or if the request fails.
     */
    protected final C_QueryResult runQuery(ReactionData reactionData)
            {
            // A session lost earlier is reopened here; if that also fails, opening has already
            // shown the error.
            if (sessionId == null)
                {
                openSession();
                if (sessionId == null)
                    return null;
                }

            C_Molecule[] molecules = new C_Molecule[2];
            // Exactly two molecules are read, so reactionData must hold at least two; the counts
            // set on the query below say 1 + 1 to match.
            for (int i=0; i<2; i++)
                {
                Molecule mol = reactionData.molecules[i];
                C_Atom[] atoms = new C_Atom[mol.getAtomCount()];
                for (int a=0; a<atoms.length; a++)
                    {
                    atoms[a] = new C_Atom();
                    atoms[a].atomicNo = mol.getAtomicNo(a);
                    atoms[a].mapNo = mol.getAtomMapNo(a);
                    atoms[a].charge = mol.getAtomCharge(a);
                    atoms[a].x = mol.getAtomX(a);
                    atoms[a].y = mol.getAtomY(a);
                    }
                C_Bond[] bonds = new C_Bond[mol.getBondCount()];
                for (int b=0; b<bonds.length; b++)
                    {
                    bonds[b] = new C_Bond();
                    // Bond ends are copied as atom indices, which stay valid because the atom
                    // array above keeps the molecule's atom order.
                    bonds[b].atom1 = mol.getBondAtom(0,b);
                    bonds[b].atom2 = mol.getBondAtom(1,b);
                    bonds[b].order = mol.getBondOrder(b);
                    }
                // Each molecule carries one info entry with empty text and zero properties.
                C_TextInfo[] tf = new C_TextInfo[1];
                tf[0] = new C_TextInfo();
                tf[0].properties = 0;
                tf[0].text = "";
                molecules[i] = new C_Molecule();
                molecules[i].atoms = atoms;
                molecules[i].bonds = bonds;
                molecules[i].molInfos = tf;
                }

            C_TextInfo[] rxnInfo = new C_TextInfo[1];
            rxnInfo[0] = new C_TextInfo();
            rxnInfo[0].properties = 0;
            rxnInfo[0].text = "Query Reaction from WRA";
            C_TextInfo[] arrow = new C_TextInfo[1];
            arrow[0] = new C_TextInfo();
            arrow[0].properties = 0;
            arrow[0].text = "Query Reaction";

            C_Reaction query = new C_Reaction();
            query.noOfEducts = 1;
            query.noOfProducts = 1;
            query.noOfCatalysts = 0;
            // Query fields the user does not set are filled with fixed values: an empty name, no
            // catalysts and this fixed yield value.
            query.yield = 0x7F;
            query.name = "";
            query.molecules = molecules;
            query.rxnInfos = rxnInfo;
            query.arrowLines = arrow;

            ProgressReporter.getInstance().showWarning("Sending Query Reaction ...");
            String error = null;
            try
                {
                URLConnection con = openConnection();
                con.addRequestProperty("sessionID", sessionId);
                con.addRequestProperty("what", "runQuery");
                // The whole query object travels as the text form produced by the inherited
                // encoder, inside a request property.
                con.addRequestProperty("query", encode(query));

                // For an "Object:" reply, the first seven characters are skipped (six letters plus
                // one separator) and the rest is decoded and cast to the expected result type.
                String responses = readResponse(con);
                if (responses == null)
                    error = "No response from server";
                else
                    if (responses.startsWith("Error"))
                        error = responses;
                    else
                        if (responses.startsWith("Object"))
                            queryResult = (C_QueryResult)decode
                                    (responses.substring(6 + 1));
                        else
                            error = "Unexpected response:"+responses;
                }
            catch (IOException e)
                {
                error = e.getMessage();
                e.printStackTrace();
                }

            if (error != null)
                {
                // Only this exact reply text drops the session id; other errors keep it.
                if (error.equals("Error:Invalid session"))
                    sessionId = null;
                showError(error);
                ProgressReporter.getInstance().redisplay();
                return null;
                }
            else
                {
                ProgressReporter.getInstance().redisplay();
                return queryResult;
                }
            }

    /**
     * Downloads hit number hitNo of the current query and rebuilds it as ReactionData. It returns
     * null and shows an error when there is no session or the request fails.
     */
    protected final ReactionData fetchHit(int hitNo)
        {
        // No reopen is tried here, because a new session would have no query to take hits from.
        if (sessionId == null)
            {
            showError("Idle session was closed by server. Please run query again.");
            return null;
            }

        C_Reaction hit = null;

        ProgressReporter.getInstance().showWarning("Retrieving Reaction ...");
        String error = null;
        try
            {
            URLConnection con = openConnection();
            con.addRequestProperty("sessionID", sessionId);
            con.addRequestProperty("what", "getHit");
            con.addRequestProperty("hitNo", String.valueOf(hitNo));

            String responses = readResponse(con);
            if (responses == null)
                error = "No response from server";
            else
                if (responses.startsWith("Error"))
                    error = responses;
                else
                    if (responses.startsWith("Object"))
                        hit = (C_Reaction)decode
                                (responses.substring(6 + 1));
                    else
                        error = "Unexpected response:"+responses;
            }
        catch (IOException e)
            {
            error = e.getMessage();
            e.printStackTrace();
            }

        if (error != null)
            {
            if (error.equals("Error:Invalid session"))
                sessionId = null;
            showError(error);
            ProgressReporter.getInstance().redisplay();
            return null;
            }
        ProgressReporter.getInstance().redisplay();

        ReactionData reactionData = new ReactionData(
                hit.noOfEducts, hit.noOfProducts, hit.noOfCatalysts);
        // All molecules are read in one pass; for example, 2 educts + 1 product + 0 catalysts
        // gives 3 entries read from hit.molecules.
        int molCount = hit.noOfEducts + hit.noOfProducts + hit.noOfCatalysts;
        reactionData.yield = hit.yield;
        reactionData.name = hit.name;

        reactionData.molecules = new Molecule[molCount];
        reactionData.moleculeInfoTexts = new String[molCount][];
        reactionData.moleculeInfoProperties = new int[molCount][];
        for (int m=0; m<molCount; m++)
            {
            Molecule molData = new Molecule();
            C_Molecule hitMol = hit.molecules[m];
            int atomCount = hitMol.atoms.length;
            int bondCount = hitMol.bonds.length;

            for (int i=0; i<atomCount; i++)
                {
                // The y coordinate is negated on the way in. Properties are set only when addAtom
                // returns index i, which keeps the molecule's atom indices equal to the server's,
                // so the bond atom indices copied below stay valid.
                if (i == molData.addAtom(hitMol.atoms[i].x, -hitMol.atoms[i].y))
                    {
                    molData.setAtomicNo(i, hitMol.atoms[i].atomicNo);
                    molData.setAtomCharge(i, hitMol.atoms[i].charge);
                    molData.setAtomMapNo(i, hitMol.atoms[i].mapNo);
                    molData.setAtomMass(i, hitMol.atoms[i].mass);
                    }
                // A negative map number sets flag value 0x0400 and a zero map number sets 0x0600;
                // a positive map number leaves the flags unchanged.
                if (hitMol.atoms[i].mapNo < 0)
                    molData.setAtomFlags(i, 0x0400);
                else
                    if (hitMol.atoms[i].mapNo == 0)
                        molData.setAtomFlags(i, 0x0600);
                }

            for (int i=0; i<bondCount; i++)
                molData.addBond(hitMol.bonds[i].atom1,
                        hitMol.bonds[i].atom2,
                        hitMol.bonds[i].order);

            reactionData.molecules[m] = molData;

            // Info texts and their properties are copied into two parallel arrays of the same
            // length, for molecules here and for reaction and arrow lines below.
            reactionData.moleculeInfoTexts[m] = new String[hitMol.molInfos.length];
            reactionData.moleculeInfoProperties[m] = new int[hitMol.molInfos.length];
            for (int n=0; n<hitMol.molInfos.length; n++)
                {
                reactionData.moleculeInfoTexts[m][n] = hitMol.molInfos[n].text;
                reactionData.moleculeInfoProperties[m][n] = hitMol.molInfos[n].properties;
                }
            }

        reactionData.reactionInfoTexts = new String[hit.rxnInfos.length];
        reactionData.reactionInfoProperties = new int[hit.rxnInfos.length];
        for (int i=0; i<hit.rxnInfos.length; i++)
            {
            reactionData.reactionInfoTexts[i] = hit.rxnInfos[i].text;
            reactionData.reactionInfoProperties[i] = hit.rxnInfos[i].properties;
            }

        reactionData.arrowLineTexts = new String[hit.arrowLines.length];
        reactionData.arrowLineProperties = new int[hit.arrowLines.length];
        for (int i=0; i<hit.arrowLines.length; i++)
            {
            reactionData.arrowLineTexts[i] = hit.arrowLines[i].text;
            reactionData.arrowLineProperties[i] = hit.arrowLines[i].properties;
            }

        return reactionData;
        }

    /**
     * Sends a parameter change for the current query and returns true on success. The server's
     * reply replaces the hit count in the result kept from the last runQuery, so a successful
     * runQuery must come first.
     */
    protected final boolean setParam(int paramNo, int paramValue)
        {
        if (sessionId == null)
            {
            showError("Idle session was closed"
                        +" by server. Please run query again.");
            return false;
            }

        ProgressReporter.getInstance().showWarning("Sending Parameter Change ...");

        String error = null;
        try
            {
            URLConnection con = openConnection();
            con.addRequestProperty("sessionID", sessionId);
            con.addRequestProperty("what", "setParam");
            con.addRequestProperty("paramNo", String.valueOf(paramNo));
            con.addRequestProperty("paramValue", String.valueOf(paramValue));

            // A "Message:" reply such as "Message: 42" is cut after eight characters and trimmed,
            // which gives 42 hits.
            String responses = readResponse(con);
            if (responses == null)
                error = "No response from server";
            else
                if (responses.startsWith("Error"))
                    error = responses;
                else
                    if (responses.startsWith("Message"))
                        // the reply carries the new number of hits
                        queryResult.noOfHits =
                            Integer.parseInt(responses.substring(7 + 1).trim());
                    else
                        error = "Unexpected response:"+responses;
            }
        catch (Exception e)
            {
            // Catching Exception rather than only IOException also turns a hit count that cannot
            // be parsed into a shown error.
            error = e.getMessage();
            e.printStackTrace();
            }

        if (error != null)
            {
            // An invalid session is dropped here as well, so the next call reports an idle session
            // until runQuery opens a new one.
            if (error.equals("Error:Invalid session"))
                sessionId = null;
            showError(error);
            ProgressReporter.getInstance().redisplay();
            return false;
            }
        else
            {
            ProgressReporter.getInstance().redisplay();
            return true;
            }
        }
    }
