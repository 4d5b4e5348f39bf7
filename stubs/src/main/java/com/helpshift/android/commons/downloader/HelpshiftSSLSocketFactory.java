// Stand-in for the Helpshift SDK (not served by any registry): an SSL socket factory that sets the protocols on its sockets and can close them.
package com.helpshift.android.commons.downloader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSL socket factory: every socket it creates goes through fix, which on SSL sockets
 * adds the supported entries of enabledProtocols to those already enabled, then removes
 * disabledProtocols, and records the socket until closeSockets closes and forgets all of them,
 * ignoring close failures. Cipher suites come from the delegate.
 */
public class HelpshiftSSLSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;
    private final List<String> enabledProtocols;
    private final List<String> disabledProtocols;
    private final List<Socket> sockets = new ArrayList<>();

    public HelpshiftSSLSocketFactory(SSLSocketFactory delegate, List<String> enabledProtocols, List<String> disabledProtocols) {
        this.delegate = delegate;
        this.enabledProtocols = enabledProtocols;
        this.disabledProtocols = disabledProtocols;
    }

    /** Closes every socket this factory made. */
    public synchronized void closeSockets() {
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
    }

    // Adds the wanted protocols the socket supports and drops the unwanted ones; keeps the socket for closeSockets.
    private synchronized Socket fix(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (String protocol : enabledProtocols) {
                if (supported.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            protocols.removeAll(disabledProtocols);
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        sockets.add(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return fix(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return fix(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return fix(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return fix(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return fix(delegate.createSocket(address, port, localAddress, localPort));
    }
}
