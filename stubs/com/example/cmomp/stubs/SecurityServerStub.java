/*
 * Stand-in for the security component's server (terminal registration, subscription queries,
 * charge point lists, orders and cancellations). It is a billing service, so it answers unpaid:
 * an order succeeds only after a test's own call to markPaid. Not the real server.
 */
package com.example.cmomp.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityServerStub implements AutoCloseable {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<String[]>> products = new HashMap<>();
    private final Map<String, String[]> orders = new HashMap<>(); // appid -> {pid, apppid, apppdesc}
    private final Map<String, String> codes = new HashMap<>(); // appid -> issued verification code
    private final Set<String> paid = new HashSet<>();
    private final ServerSocket server;

    public SecurityServerStub(int port, Path productsFile) throws IOException {
        for (String line : Files.readAllLines(productsFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split("\\|");
                products.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new String[] {f[1], f[2]});
            }
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(this::serve, "security-stub");
        accept.setDaemon(true);
        accept.start();
    }

    /** Only a test calls this: the app's orders count as paid from now on. */
    public synchronized void markPaid(String appid) {
        paid.add(appid);
    }

    /** Only a test calls this: the code of the last verification picture issued for the app. */
    public synchronized String verificationCode(String appid) {
        return codes.get(appid);
    }

    public synchronized boolean hasPid(String pid) {
        for (String[] order : orders.values()) {
            if (order[0].equals(pid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String body = readRequest(socket.getInputStream());
                byte[] reply = answer(body).getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + reply.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
                out.flush();
            } catch (IOException e) {
                // a closed server ends the loop; a broken connection is dropped
            }
        }
    }

    /** Reads the request line and headers, then a body of Content-Length bytes. */
    static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            if (head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                break;
            }
        }
        Matcher m = Pattern.compile("(?i)content-length:\\s*(\\d+)").matcher(head.toString(StandardCharsets.US_ASCII));
        byte[] body = in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0);
        return new String(body, StandardCharsets.UTF_8);
    }

    static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private String fresh(int digits, int radix) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < digits) {
            sb.append(Character.forDigit(random.nextInt(radix), radix));
        }
        return sb.toString();
    }

    private static String status(String code, String message) {
        return "<statuscode>" + code + "</statuscode><errormessage>" + message + "</errormessage>";
    }

    synchronized String answer(String body) {
        String appid = element(body, "appid");
        String apppid = element(body, "apppid");
        String reply;
        switch (element(body, "operation")) {
        case "ompregistrationrequest":
            reply = status("0", "registered") + "<seed>" + fresh(32, 16) + "</seed><counter>" + random.nextInt(1000) + "</counter>";
            break;
        case "terproductsubquery":
            String[] order = orders.get(appid);
            reply = status("0", "ok") + (order == null ? "<substatus>0</substatus>"
                    : "<substatus>1</substatus><pid>" + order[0] + "</pid><apppid>" + order[1] + "</apppid><apppdesc>" + order[2]
                            + "</apppdesc><expiretime>20271231235959</expiretime>");
            break;
        case "queryproductlist":
            if (!products.containsKey(appid)) {
                reply = status("1", "unknown app");
                break;
            }
            StringBuilder sb = new StringBuilder(status("0", "ok")).append("<appid>").append(appid).append("</appid>");
            for (String[] p : products.get(appid)) {
                sb.append("<product><apppid>").append(p[0]).append("</apppid><apppdesc>").append(p[1]).append("</apppdesc></product>");
            }
            reply = sb.toString();
            break;
        case "requestsubverificationurl":
            codes.put(appid, fresh(4, 10));
            reply = status("0", "ok") + "<url>http://127.0.0.1:" + server.getLocalPort() + "/vericode/" + fresh(16, 16) + ".png</url>";
            break;
        case "terminalsubscription2":
            if (!element(body, "vericode").equals(codes.get(appid))) {
                reply = status("3001", "wrong verification code");
                break;
            }
            codes.remove(appid);
            // fall through: with the right code, the order goes on as a plain one
        case "terminalsubscription":
            reply = subscribe(appid, apppid);
            break;
        case "terminalunsubscriptionreq":
            String[] current = orders.get(appid);
            if (current == null || !current[0].equals(element(body, "pid"))) {
                reply = status("1201", "no such order");
            } else {
                orders.remove(appid);
                reply = status("0", "cancelled");
            }
            break;
        default:
            reply = status("1", "unknown operation");
        }
        return "<?xml version='1.0' encoding='UTF-8'?><response>" + reply + "</response>";
    }

    private String subscribe(String appid, String apppid) {
        for (String[] p : products.getOrDefault(appid, List.of())) {
            if (p[0].equals(apppid)) {
                if (!paid.contains(appid)) {
                    return status("2001", "unpaid");
                }
                String pid = fresh(32, 16);
                orders.put(appid, new String[] {pid, apppid, p[1]});
                return status("0", "ordered") + "<pid>" + pid + "</pid>";
            }
        }
        return status("1", "unknown product");
    }
}
