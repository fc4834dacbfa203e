/*
 * Reads byte arrays, strings and input streams into text or bytes, inflating gzip data only when
 * both the declared encoding and the magic header indicate it. readText relies on isGzip and
 * gunzip for that branch.
 */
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
    static boolean isGzip(byte[] data){
        // Needs at least three bytes, so a two-byte array is treated as not gzip.
        return data!=null&&data.length>2&&data[0]==31&&data[1]==(byte)139;
    }

    // Returns the input unchanged if decompression fails.
    public static byte[] gunzip(byte[] data){
        try (GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Stops at a read count of zero or less, so end of stream (-1) ends the loop.
            while ((count=gzipIn.read(buffer))>0){
                out.write(buffer,0,count);
            }
            return out.toByteArray();
        } catch (Throwable e) {
        }
        return data;
    }

    @SneakyThrows
    public static String readText(Object data,String encoding){
        if(!TextUtils.isEmpty(encoding) && encoding.contains("gzip") && data instanceof byte[]){
            byte[] bytes = (byte[])data;
            if(isGzip(bytes)){
                return new String(StreamUtils.gunzip(bytes));
            }
        }
        if(data instanceof InputStream){
            InputStream in = (InputStream)data;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line=reader.readLine())!=null){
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int nRead;
        while ((nRead= in.read(data)) != -1) {
            out.write(data, 0, nRead);
        }
        return out.toByteArray();
    }

}
