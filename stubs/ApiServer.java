/*
 * Stand-in for the recharge / money-transfer API server, which can't be had here.
 * Plain JDK HTTP server: state in memory, seeded from stubs/seed.txt, answers each
 * <page>.aspx GET with <data><status>Success|Failure</status><message>..</message>..</data>, an element a line.
 * Start: java stubs/ApiServer.java [port]   (port 8080 unless told another; OTPs print on the console)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    static final BigDecimal NEW_SENDER_LIMIT = new BigDecimal("25000.00");

    static class User {
        String password, pin;
        BigDecimal balance;
    }

    static class Sender {
        String mobile, id, name, otp;
        boolean verified;
        BigDecimal totalLimit, consumedLimit;
        final Map<String, String[]> beneficiaries = new LinkedHashMap<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Sender> senders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public static ApiServer start(int port, Path seed) throws IOException {
        ApiServer api = new ApiServer();
        api.load(seed);
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs", "seed.txt"));
        System.out.println("API stand-in on http://localhost:" + api.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The OTP last sent to a sender's mobile (by SMS in real life)
    public synchronized String otp(String mobile) {
        return senders.get(mobile).otp;
    }

    private void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "user":
                    User user = new User();
                    user.password = f[2];
                    user.pin = f[3];
                    user.balance = new BigDecimal(f[4]);
                    users.put(f[1], user);
                    break;
                case "sender":
                    Sender sender = addSender(f[1], f[2], f[4], new BigDecimal(f[5]));
                    sender.verified = f[3].equals("verified");
                    sender.consumedLimit = new BigDecimal(f[6]);
                    break;
                case "beneficiary":
                    senders.get(f[1]).beneficiaries.put(f[2], new String[] {f[3], f[4], f[5], f[6], f[7]});
                    break;
                default:
                    throw new IOException("Unknown seed record: " + line);
            }
        }
    }

    private Sender addSender(String mobile, String id, String name, BigDecimal totalLimit) {
        Sender sender = new Sender();
        sender.mobile = mobile;
        sender.id = id;
        sender.name = name;
        sender.totalLimit = totalLimit;
        sender.consumedLimit = BigDecimal.ZERO.setScale(2);
        senders.put(mobile, sender);
        return sender;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1).toLowerCase(), params);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String page, Map<String, String> p) {
        User user = users.get(p.getOrDefault("UserName", ""));
        if (user == null || !user.password.equals(p.get("Password"))) {
            return failure("Invalid user name or password");
        }
        Sender sender = senders.get(p.getOrDefault("mobile", ""));
        switch (page) {
            case "login.aspx":
                return success("Login successful", tag("balance2", user.balance.toPlainString()));
            case "getsender.aspx":
                if (sender == null) {
                    return failure("Remitter not found");
                }
                if (!sender.verified) {
                    sender.otp = String.format("%06d", random.nextInt(1000000));
                    System.out.println("OTP for " + sender.mobile + ": " + sender.otp);
                    return success("Remitter not verified", tag("remitterid", sender.id));
                }
                StringBuilder found = new StringBuilder("<Recharges2>")
                        .append(tag("name", sender.name)).append(tag("mobile", sender.mobile)).append(tag("id", sender.id))
                        .append(tag("consumedlimit", sender.consumedLimit.toPlainString()))
                        .append(tag("remaininglimit", sender.totalLimit.subtract(sender.consumedLimit).toPlainString()))
                        .append(tag("totallimit", sender.totalLimit.toPlainString())).append("</Recharges2>");
                for (Map.Entry<String, String[]> b : sender.beneficiaries.entrySet()) {
                    String[] f = b.getValue();
                    found.append("<Beneficiary>").append(tag("id", b.getKey())).append(tag("name", f[0])).append(tag("bank", f[1]))
                            .append(tag("branch", f[2])).append(tag("ifsc", f[3])).append(tag("accountno", f[4])).append("</Beneficiary>");
                }
                return success("Remitter found", found.toString());
            case "sendervalidate.aspx":
                if (sender == null || !sender.id.equals(p.get("remitterid"))) {
                    return failure("Remitter not found");
                }
                if (sender.otp == null || !sender.otp.equals(p.get("otp"))) {
                    return failure("Invalid OTP");
                }
                sender.verified = true;
                sender.otp = null;
                return success("Remitter verified", "");
            case "addsender.aspx":
                String mobile = p.getOrDefault("mobile", "");
                String name = p.getOrDefault("name", "").trim();
                if (!mobile.matches("\\d{10}") || name.isEmpty()) {
                    return failure("Enter a valid mobile no and name");
                }
                if (sender != null) {
                    return failure("Remitter already registered");
                }
                addSender(mobile, "S" + (senders.size() + 1), name, NEW_SENDER_LIMIT);
                return success("Remitter added successfully", "");
            case "dmr.aspx":
                return transfer(user, sender, p);
            case "changepin.aspx":
                if (!user.pin.equals(p.get("OldPassword"))) {
                    return failure("Old PIN is wrong");
                }
                user.pin = p.getOrDefault("NewPassword", "");
                return success("PIN changed successfully", "");
            case "changepwd.aspx":
                if (!user.password.equals(p.get("OldPassword"))) {
                    return failure("Old password is wrong");
                }
                user.password = p.getOrDefault("NewPassword", "");
                return success("Password changed successfully", "");
            default:
                return failure("Unknown page " + page);
        }
    }

    private String transfer(User user, Sender sender, Map<String, String> p) {
        if (sender == null || !sender.verified) {
            return failure("Remitter not verified");
        }
        String[] beneficiary = sender.beneficiaries.get(p.getOrDefault("beneid", ""));
        if (beneficiary == null) {
            return failure("Beneficiary not found");
        }
        if (!p.getOrDefault("mode", "").matches("IMPS|NEFT")) {
            return failure("Invalid transfer mode");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.getOrDefault("Amount", ""));
        } catch (NumberFormatException e) {
            return failure("Invalid amount");
        }
        if (amount.signum() <= 0) {
            return failure("Invalid amount");
        }
        if (amount.compareTo(user.balance) > 0) {
            return failure("Insufficient balance");
        }
        if (amount.compareTo(sender.totalLimit.subtract(sender.consumedLimit)) > 0) {
            return failure("Amount exceeds remitter limit");
        }
        user.balance = user.balance.subtract(amount);
        sender.consumedLimit = sender.consumedLimit.add(amount);
        return success("Rs " + amount.toPlainString() + " sent to " + beneficiary[0] + " by " + p.get("mode"),
                tag("balance2", user.balance.toPlainString()));
    }

    private static String success(String message, String rest) {
        return "<data>\n" + tag("status", "Success") + "\n" + tag("message", message) + "\n" + rest + "\n</data>";
    }

    private static String failure(String message) {
        return "<data>\n" + tag("status", "Failure") + "\n" + tag("message", message) + "\n</data>";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
