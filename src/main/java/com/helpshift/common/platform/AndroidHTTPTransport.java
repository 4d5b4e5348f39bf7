/*
 * Sends HTTP requests over HttpURLConnection on Android and turns each reply into a Response
 * holding the status code, the body as a string and, for plain requests, the headers. makeRequest
 * sends UploadRequest instances to a hand-built multipart writer and every other request to the
 * plain request path. Both paths pick HTTPS or HTTP from the shared NetworkConstants.scheme,
 * install a protocol-adjusting socket factory on API 16 to 19, copy the request headers, and read
 * the body with readInputStream. Network failures become NetworkException kinds carrying the
 * request URL as route and are rethrown wrapped in RootAPIException.
 */
package com.helpshift.common.platform;

import android.os.Build;

import com.helpshift.android.commons.downloader.HelpshiftSSLSocketFactory;
import com.helpshift.common.domain.network.NetworkConstants;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.HTTPTransport;
import com.helpshift.common.platform.network.KeyValuePair;
import com.helpshift.common.platform.network.Method;
import com.helpshift.common.platform.network.POSTRequest;
import com.helpshift.common.platform.network.PUTRequest;
import com.helpshift.common.platform.network.Request;
import com.helpshift.common.platform.network.Response;
import com.helpshift.common.platform.network.UploadRequest;
import com.helpshift.util.HSLogger;
import com.helpshift.util.IOUtils;
import com.helpshift.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public class AndroidHTTPTransport implements HTTPTransport {

    private static final String TAG = "Helpshift_HTTPTrnsport";

    @Override
    public Response makeRequest(Request request) {
        Response response;
        if (request instanceof UploadRequest) {
            response = upload((UploadRequest) request);
        } else {
            response = makeNetworkRequest(request);
        }
        return response;
    }

    /**
     * A status outside 200–299 is not thrown. For example, a 404 returns Response(404, error body,
     * headers), and callers must check the status themselves.
     */
    private Response makeNetworkRequest(Request request) {
        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        InputStream errStream = null;
        try {
            // Check if http or https
            boolean isHttps = "https://".equals(NetworkConstants.scheme);
            URL url = new URL(request.url);
            // The branch follows the configured scheme rather than request.url, so the URL must
            // use that same scheme for the connection cast to hold.
            if (isHttps) {
                urlConnection = (HttpsURLConnection) url.openConnection();
                fixSSLSocketProtocols((HttpsURLConnection) urlConnection);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            urlConnection.setRequestMethod(request.method.name());
            urlConnection.setConnectTimeout(request.timeout);

            // Set all the headers
            for (KeyValuePair keyValuePair : request.headers) {
                urlConnection.setRequestProperty(keyValuePair.key, keyValuePair.value);
            }

            // The method must match the subclass, a PUT being a PUTRequest and a POST a
            // POSTRequest, or the cast throws ClassCastException.
            if (request.method == Method.POST || request.method == Method.PUT) {
                String query;
                if (request.method == Method.PUT) {
                    query = ((PUTRequest)request).query;
                } else {
                    query = ((POSTRequest)request).query;
                }

                urlConnection.setDoOutput(true);
                outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                // The query is the whole request body, encoded as UTF-8. It must be written before
                // getResponseCode, which sends the request.
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.flush();
            }

            // getResponseCode sends the request and waits for the reply, so the header map read
            // after it holds the response headers.
            int status = urlConnection.getResponseCode();
            String responseString;
            ArrayList<KeyValuePair> textHeaders = new ArrayList<>();
            Map<String, List<String>> headerFieldsMap;
            headerFieldsMap = urlConnection.getHeaderFields();
            // HttpURLConnection reports the status line under a null key, which the empty-name
            // check skips. Only the first value of each header is kept, so two Set-Cookie values
            // yield just the first.
            for (String headerName : headerFieldsMap.keySet()) {
                if (StringUtils.isEmpty(headerName)) {
                    continue;
                }
                textHeaders.add(new KeyValuePair(headerName, headerFieldsMap.get(headerName).get(0)));
            }

            // The error stream may be null when the server sent no body. readInputStream then
            // returns null, and the Response carries a null body.
            if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                HSLogger.d(TAG, "Api : " + request.url + " \t Status : " + status + "\t" + " Thread : " + Thread.currentThread().getName());
                errStream = urlConnection.getErrorStream();
                responseString = readInputStream(errStream);
                return new Response(status, responseString, textHeaders);
            }

            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // The body is unzipped only when the first Content-Encoding value is gzip in any
            // letter case. Any other encoding is passed through as raw text.
            List<String> contentEncodings = headerFieldsMap.get("Content-Encoding");
            if (contentEncodings != null && contentEncodings.size() > 0 && contentEncodings.get(0).equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }

            responseString = readInputStream(inputStream);
            inputStream.close();
            return new Response(status, responseString, textHeaders);
        } catch (UnknownHostException e) {
            NetworkException networkException = NetworkException.UNKNOWN_HOST;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Network error");
        } catch (SocketException | SecurityException e) {
            NetworkException networkException = NetworkException.NO_CONNECTION;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Network error");
        } catch (SSLPeerUnverifiedException e) {
            NetworkException networkException = NetworkException.SSL_PEER_UNVERIFIED;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Network error");
        } catch (SSLHandshakeException e) {
            NetworkException networkException = NetworkException.SSL_HANDSHAKE;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Network error");
        } catch (IOException e) {
            NetworkException networkException = NetworkException.GENERIC;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Network error");
        } finally {
            // Errors from closing the sockets or disconnecting are only logged, so they never
            // replace the Response being returned or the exception being thrown.
            IOUtils.closeQuitely(errStream);
            IOUtils.closeQuitely(inputStream);
            IOUtils.closeQuitely(outputStream);

            try {
                if (urlConnection instanceof HttpsURLConnection) {
                    closeHelpshiftSSLSocketFactorySockets((HttpsURLConnection) urlConnection);
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                HSLogger.e(TAG, "Error in finally closing resources", e);
            }
        }
    }

    /**
     * Lines are joined with no separator, so a body of "a\nb" becomes "ab". Bytes are decoded with
     * the platform default charset, and a null stream gives a null result rather than an empty
     * string.
     */
    private String readInputStream(InputStream inputStream) throws IOException {
        String responseString = null;
        
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            inputStreamReader.close();
            responseString = sb.toString();
        }
        
        return responseString;
    }

    /**
     * The connection's existing factory is wrapped rather than replaced, so it stays the delegate.
     * This must run before the connection connects, or the new factory has no effect. On other API
     * levels the connection is left as is.
     */
    private void fixSSLSocketProtocols(HttpsURLConnection connection) {
        int buildVersion = Build.VERSION.SDK_INT;

        // On API 16 to 19, enable TLSv1.2 and disable SSLv3
        if (buildVersion >= 16 && buildVersion <= 19) {
            List<String> enabledProtocols = new ArrayList<>();
            enabledProtocols.add("TLSv1.2");

            List<String> disabledProtocols = new ArrayList<>();
            disabledProtocols.add("SSLv3");

            SSLSocketFactory sslSocketFactory = connection.getSSLSocketFactory();

            SSLSocketFactory newFactory = new HelpshiftSSLSocketFactory(sslSocketFactory, enabledProtocols, disabledProtocols);
            connection.setSSLSocketFactory(newFactory);
        }
    }

    /**
     * The version range matches fixSSLSocketProtocols, so only a wrapper installed there is found.
     * The instanceof check skips connections whose factory was never wrapped.
     */
    private void closeHelpshiftSSLSocketFactorySockets(HttpsURLConnection connection) {
        int buildVersion = Build.VERSION.SDK_INT;

        if (buildVersion >= 16 && buildVersion <= 19 && connection != null) {
            SSLSocketFactory sslSocketFactory = connection.getSSLSocketFactory();
            if (sslSocketFactory instanceof HelpshiftSSLSocketFactory) {
                ((HelpshiftSSLSocketFactory)sslSocketFactory).closeSockets();
            }
        }
    }


    // Upload code ------------------------------------------------------------

    private boolean isInvalidKeyForHeader(String key) {
        // These two entries locate and name the file part and are not sent as text fields.
        return "filePath".equals(key) || "originalFileName".equals(key);
    }

    /**
     * The multipart body is written by hand with the fixed boundary "*****": an opening boundary,
     * one text part per form entry, the file part, then the closing boundary. No Content-Type
     * request header is set here, so any multipart header and its boundary must come from
     * request.headers.
     */
    private Response upload(UploadRequest request) {
        File uploadFile;
        DataOutputStream dos = null;
        int serverResponseCode;
        FileInputStream fileInputStream = null;
        InputStream serverResInputStream = null;
        InputStream serverResErrorStream = null;
        HttpURLConnection uploadApiConnection = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead;
        int bufferSize;
        byte[] buffer;
        int maxBufferSize = 8 * 1024;
        String entityUrl;
        String fileName = "";
        String serverResponseMessage;
        String fieldName;
        Map<String, String> formData;

        try {
            entityUrl = request.url;

            formData = request.data;

            // Check if http or https
            boolean isHttps = "https://".equals(NetworkConstants.scheme);
            URL url = new URL(entityUrl);
            if (isHttps) {
                uploadApiConnection = (HttpsURLConnection) url.openConnection();
                fixSSLSocketProtocols((HttpsURLConnection) uploadApiConnection);
            } else {
                uploadApiConnection = (HttpURLConnection) url.openConnection();
            }

            uploadApiConnection.setDoInput(true);

            uploadApiConnection.setDoOutput(true);
            uploadApiConnection.setUseCaches(false);

            uploadApiConnection.setRequestMethod(request.method.name());
            uploadApiConnection.setConnectTimeout(request.timeout);
            uploadApiConnection.setReadTimeout(request.timeout);
            // Set all the headers
            for (KeyValuePair keyValuePair : request.headers) {
                uploadApiConnection.setRequestProperty(keyValuePair.key, keyValuePair.value);
            }

            dos = new DataOutputStream(uploadApiConnection.getOutputStream());

            //write to the data buffer
            dos.writeBytes(twoHyphens + boundary + lineEnd);

            // writeBytes keeps only the low byte of each char, so keys must be ASCII. Values are
            // written as real UTF-8 bytes.
            for (Map.Entry<String, String> entry : formData.entrySet()) {
                String key = entry.getKey();
                if (isInvalidKeyForHeader(key)) {
                    continue;
                }
                String value = entry.getValue();
                dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; " + lineEnd);
                dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                // The value is sent as UTF-8 bytes, so the Content-Length is the count of those
                // bytes for this part.
                byte[] valueBytes = value.getBytes("UTF-8");
                dos.writeBytes("Content-Length: " + valueBytes.length + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(valueBytes);
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + lineEnd);
            }

            // A missing filePath entry makes new File(null) throw NullPointerException. The
            // generic Exception clause catches it and reports it as GENERIC.
            uploadFile = new File(formData.get("filePath"));
            String originalFileName = formData.get("originalFileName");
            fieldName = "attachment";
            // The type value "sc" renames the file field to screenshot. Any other or missing type
            // keeps attachment.
            if ("sc".equals(formData.get("type"))) {
                fieldName = "screenshot";
            }

            //write the file content to buffer
            if (originalFileName != null) {
                fileName = originalFileName;
            } else {
                fileName = uploadFile.getName();
            }
            fileInputStream = new FileInputStream(uploadFile);
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // The filename also goes through writeBytes, so each non-ASCII character is cut to its
            // low byte.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + lineEnd);
            dos.writeBytes("Content-Type: " + request.mimeType + lineEnd);
            // The declared length is the file size on disk, read from File.length().
            dos.writeBytes("Content-Length: " + uploadFile.length() + lineEnd);
            dos.writeBytes(lineEnd);
            // Each read is capped at 8 KB and at what available() reports. A 20000-byte file is
            // read as 8192, 8192 and 3616 bytes; available() then returns 0, the next read asks
            // for 0 bytes and returns 0, and the loop ends.
            bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            buffer = new byte[bufferSize];

            // Read file
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // The loop stops on a return of 0 as well as on -1, so an empty file writes no data
            // bytes.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            // send multipart form data necesssary after file data...
            dos.writeBytes(lineEnd);
            // The trailing two hyphens mark the closing boundary that ends the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();

            // Only one of the two streams is ever set, and the check below reads whichever is
            // non-null. A missing error stream leaves the message null.
            serverResponseCode = uploadApiConnection.getResponseCode();
            if (serverResponseCode >= 200 && serverResponseCode < 300) {
                serverResInputStream =  uploadApiConnection.getInputStream();
            } else {
                serverResErrorStream = uploadApiConnection.getErrorStream();
            }

            if (serverResInputStream != null) {
                serverResponseMessage = readInputStream(serverResInputStream);
            } else {
                serverResponseMessage = readInputStream(serverResErrorStream);
            }
            // Upload responses carry null headers, unlike those from the plain request path.
            return new Response(serverResponseCode, serverResponseMessage, null);
        } catch (UnknownHostException e) {
            NetworkException networkException = NetworkException.UNKNOWN_HOST;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Upload error");
        } catch (SocketException | SecurityException e) {
            NetworkException networkException = NetworkException.NO_CONNECTION;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Upload error");
        } catch (SSLPeerUnverifiedException e) {
            NetworkException networkException = NetworkException.SSL_PEER_UNVERIFIED;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Upload error");
        } catch (SSLHandshakeException e) {
            NetworkException networkException = NetworkException.SSL_HANDSHAKE;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Upload error");
        } catch (Exception e) {
            NetworkException networkException = NetworkException.GENERIC;
            networkException.route = request.url;
            throw RootAPIException.wrap(e, networkException, "Upload error");
        } finally {
            // The file input and all connection streams are closed whether the upload returns or
            // throws. A failing disconnect is only logged.
            IOUtils.closeQuitely(fileInputStream);
            IOUtils.closeQuitely(dos);
            IOUtils.closeQuitely(serverResInputStream);
            IOUtils.closeQuitely(serverResErrorStream);

            if (uploadApiConnection != null) {
                try {
                    uploadApiConnection.disconnect();
                } catch (Exception e) {
                    HSLogger.e(TAG, "Error in finally closing resources", e);
                }
            }
        }
    }

}
