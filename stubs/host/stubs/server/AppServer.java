// Stand-in for the collection company's app server: the HTTP side and the contract (see below).
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the collection company's app server (the host in the "api" preference,
 * Master.API_HOST_NAME). It serves on 127.0.0.1 every endpoint the app calls and works on its own
 * data, data.json beside this class, loaded afresh at each start and kept in memory only.
 *
 * <pre>
 * AppServer s = AppServer.start(0);  s.url() -> "http://127.0.0.1:PORT";  s.stop();
 * s.lastCode(mobile)  the login code SendOTP2 last "sent" to that mobile (SMS are printed, not sent)
 * s.sentSms()         every SMS "sent" so far, as "mobile: text"
 * s.call("GET", "/api/EshterakGhabzApi/Get/5", null)  one request without HTTP; answers the body
 * </pre>
 * It reads HTTP itself: the app puts raw spaces and Persian text into query strings (payment
 * comments), which com.sun.net.httpserver refuses. Paths and parameter names match in any case;
 * replies are UTF-8 JSON; an unknown id answers 404 where an object is expected, a bad number 400.
 * Pages hold 30 rows; an empty page is {} (objects with TotalRecord/Data) or [].
 *
 * <p>Officers (mamor) own streets; a subscription (eshterak) has a person, a street and a row in
 * it (StreetRadif); bills (ghabz) belong to a subscription and are the officer's whose street it
 * is. Bill states: 1 issued (sader), 2 printed (chap), 3 declined (enseraf), 4 paid, 5 cancelled
 * (ebtal), 6 pay in future. Pay types (vosoolType): 0 card, -1 transfer (variz), -2 cheque. The
 * collection list, sum and report go by the date of a bill's last change (VosoolDate once paid).
 * GetAllFilteredEshterakGhabzState shows the states whose flag is true (filterSader 1, filterChape
 * 2, filterEnseraf 3, filterPardakht 4, filterBatel 5, filterPayAyandeh 6), all when none is;
 * LastYear (and the report's filterYear) true means last year's bills, false this year's.
 *
 * <p>Answers: PayGhabz "1" or "0" (JSON strings); PayGhabzInFuture (from states 1, 2), NoPayGhabz
 * and EbtalGhabz (from 1, 2, 6), SetGhabzCmnt, setEshterakLocation, EditPersonContactInfo true or
 * false; EshterakApi/Create, PersonApi/Create, CreateGhabzMoredi the new id or 0; EshterakApi/Edit
 * 1, -1 (not saved) or -2 (street row taken); SetStreetRadif the new row, or 0 when a neighbour is
 * on another street than the subscription; SendEshterakSms true, or 400 unless smsTypeId is 1 or
 * 2; previous/next bill 404 past the end of the street.
 *
 * <p>Endpoints only the missing screens call:
 * <pre>
 * POST /api/LoginApi/SendOTP2?mobile=..  -> "Active Code is Send" (a 4-digit code), or "Mobile Not Found"
 * POST /Api/LoginApi/CheckOTP?mobile=..&code=..  -> {"MamorId":1,"FullName":"..","Mobile":".."},
 *      or 401 for a wrong code; a code is good once, for the mobile it was sent to
 * GET  /api/PreNameApi/GetAll   -> [{"PreNameId":1,"PreNameText":".."}]
 * GET  /api/PostNameApi/GetAll  -> [{"PostNameId":1,"PostNameText":".."}]
 * POST /api/PersonApi/Create  JSON body of PersonViewModel's fields (PreNameId, Name, Family,
 *      FatherName, NationalCode, Sex, Married, BirthDate, IdCertNo, Job, PostNameId, Comment,
 *      Tell, Mobile, Mobile2, HomeTell, OfficeTell, Fax, Address, HomeAddr, OfficeAddr, BranchId)
 *      -> the new PersonId, bare; 0 when Name, Family or Mobile is empty
 * GET  /api/PersonApi/SearchEshterakPerson?searchText=..  -> [PersonListViewModel's 15 fields,
 *      strings never null]: the id, or part of the full name, national code, mobile or phone
 * GET  /api/EshterakApi/SearchEshterak?searchText=..  -> [EshterakId, PersonId, PersonFullName,
 *      Name, Family, GhabzTypeName, EhdaKonandeh, StreetName, StreetId, StreetRadif (a number),
 *      Phone, Mobile, Amount, Address, Hazf]: the id, or part of the donor, name, mobile, phone
 *      or street
 * </pre>
 * Both searches: empty text matches all, at most 50 rows, [] when none match.
 */
public final class AppServer {
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AppServer");
        t.setDaemon(true);
        return t;
    });
    private final Thread acceptor = new Thread(this::acceptLoop, "AppServer");
    private final Api api = new Api();
    private volatile boolean verbose;

    private AppServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on 127.0.0.1 at the given port, or a free one for 0. */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Once this returns, the port refuses connections; one accepted while closing is still served. */
    public void stop() {
        try {
            socket.close();
            acceptor.join();
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
    }

    public String lastCode(String mobile) {
        return api.lastCode(mobile);
    }

    public List<String> sentSms() {
        return api.sentSms();
    }

    /** One request straight to the endpoints, e.g. call("POST", "/api/...?a=1", "{..}"). */
    public String call(String method, String target, String body) {
        return api.handle(method, target, body == null ? "" : body).body;
    }

    /** Runs alone until killed; the optional argument is the port (default: a free one). */
    public static void main(String[] args) throws Exception {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.verbose = true;
        System.out.println("App server stand-in listening on " + server.url());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                pool.execute(() -> serve(connection));
            } catch (IOException | RuntimeException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection: request line, headers, a Content-Length body; then close. */
    private void serve(Socket connection) {
        try (Socket s = connection) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty())
                return;
            int length = 0;
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
                    length = Integer.parseInt(header.substring(colon + 1).trim());
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            // The target may hold spaces, so the version is cut from the end.
            int space = line.indexOf(' ');
            int version = line.lastIndexOf(" HTTP/");
            String target = line.substring(space + 1, version > space ? version : line.length());
            Api.Reply reply = api.handle(line.substring(0, space), target, body);
            if (verbose)
                System.out.println(line.substring(0, space) + " " + target + " -> " + reply.status);
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            o.write(out);
            o.flush();
        } catch (IOException | RuntimeException e) {
            if (verbose)
                System.out.println("request failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
            if (b != '\r')
                line.write(b);
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }
}
