package com.vivo.unionsdk.sec.core.stream;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

public class StreamUtils {

    // Checks for the gzip magic header 0x1f 0x8b.
    static boolean isGzip(byte[] d){
        // At least three bytes are required; 139 cast to byte is -117, matching the signed second
        // byte.
        return d!=null&&d.length>2&&d[0]==31&&d[1]==(byte)139;
    }

    // Returns the input unchanged if decompression fails.
    public static byte[] gunzip(byte[] d){
        try (GZIPInputStream gi = new GZIPInputStream(new ByteArrayInputStream(d))) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int l;
            // read returns -1 at end of stream; it returns 0 only for an empty buffer, which this
            // 1024-byte buffer is not.
            while ((l=gi.read(b))>0){
                bo.write(b,0,l);
            }
            return bo.toByteArray();
        } catch (Throwable e) {
        }
        // On any failure the original bytes come back, so callers cannot tell compressed from
        // failed input.
        return d;
    }

    @SneakyThrows
    public static String readText(Object data,String encoding){
        // Decompression happens only for byte arrays whose encoding mentions gzip and that carry
        // the gzip header.
        if(!TextUtils.isEmpty(encoding) && encoding.contains("gzip") && data instanceof byte[]){
            byte[] b = (byte[])data;
            if(isGzip(b)){
                // This uses the platform default charset, unlike the UTF-8 stream path below.
                return new String(StreamUtils.gunzip(b));
            }
        }
        // The stream is read to its end but not closed here; closing stays with the caller.
        if(data instanceof InputStream){
            InputStream in = (InputStream)data;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line=r.readLine())!=null){
                // Every line, including the last, ends with CRLF, so "a\nb" reads as "a\r\nb\r\n".
                sb.append(line).append("\r\n");
            }
            return sb.toString();
        }
        if(data instanceof byte[]){
            return new String((byte[])data);
        }
        if(data instanceof String){
            return data.toString();
        }
        return "";
    }

    @SneakyThrows
    public static byte[] readAllBytes(InputStream in){
        // The stream is not closed; the caller owns it.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int nRead;
        while ((nRead= in.read(data)) != -1) {
            bo.write(data, 0, nRead);
        }
        return bo.toByteArray();
    }

}
