/*
 * Authenticates every request through HTTP Basic before it reaches the rest of the chain. doFilter
 * asks login for a Session; without one it answers 401 with a Basic challenge and stops. Otherwise
 * it stores the Session in the HTTP session and passes on a wrapped request that reports the
 * Session's user name. login decodes the header, hashes the password and offers the Session to
 * each AuthenticationService found through Lookup.
 */
package eu.dalvorix.server;

import eu.dalvorix.api.session.Session;
import eu.dalvorix.server.storage.api.AuthenticationService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.Base64;
import java.util.HexFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.openide.util.Lookup;

/**
 * Logs the user in with HTTP Basic: the name and the SHA-256 hex of the password form a local
 * {@link Session}, which every {@link AuthenticationService} that supports the local method may
 * authenticate. A found user's session is kept in the HTTP session, and the request goes on as
 * that user, in the role "user". Otherwise the answer is 401.
 */
public class LoginFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(LoginFilter.class.getName());

    public static final String SESSION_ATTRIBUTE = Session.class.getName();
    public static final String METHOD_LOCAL = "method.local";

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) req;
        // A missing or non-Basic header also yields null here, so such requests get the challenge
        // as well.
        final Session session = login(request.getHeader("Authorization"));
        if (session == null) {
            HttpServletResponse response = (HttpServletResponse) res;
            response.setHeader("WWW-Authenticate", "Basic realm=\"dalvorix\"");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        // getSession() creates an HTTP session when there is none; the Session is stored anew on
        // every request, replacing the earlier one.
        request.getSession().setAttribute(SESSION_ATTRIBUTE, session);
        chain.doFilter(new HttpServletRequestWrapper(request) {
            @Override
            public Principal getUserPrincipal() {
                // Principal's only abstract method is getName, so the method reference serves as
                // the Principal.
                return session::getUserName;
            }

            @Override
            public String getRemoteUser() {
                return session.getUserName();
            }

            @Override
            public boolean isUserInRole(String role) {
                return "user".equals(role);
            }

            @Override
            public String getAuthType() {
                return BASIC_AUTH;
            }
        }, res);
    }

    private Session login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        // substring(6) drops the "Basic " prefix; the rest is decoded as Base64 and read as UTF-8
        // text.
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        // Only the first colon splits: "farmer:se:cret" gives the name "farmer" and the password
        // "se:cret", so a name cannot contain a colon.
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        Session session = new Session(METHOD_LOCAL, credentials.substring(0, colon), sha256Hex(credentials.substring(colon + 1)));
        for (AuthenticationService service : Lookup.getDefault().lookupAll(AuthenticationService.class)) {
            // Services are tried in Lookup order; the first that supports the local method and
            // finds a user ends the loop, and the Session, not the User, is returned.
            if (service.supports(session.getMethod()) && service.authenticate(session) != null) {
                return session;
            }
        }
        LOGGER.log(Level.INFO, "no user {0} with that password", session.getUserName());
        return null;
    }

    private static String sha256Hex(String password) {
        try {
            // Gives 64 lowercase hex characters; every Java platform must provide SHA-256, so the
            // catch is not expected to run.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void destroy() {
    }
}
