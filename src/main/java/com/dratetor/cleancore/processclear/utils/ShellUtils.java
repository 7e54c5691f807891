/*
 * Runs an external command through ProcessBuilder, without a shell, and packs its exit code and
 * combined output into a Result. execCommand splits the command on whitespace, merges stderr into
 * stdout, reads all output before waiting for exit, and closes the reader and destroys the process
 * it opened. Interruption, I/O errors and an empty command come back as negative codes, and
 * Result.getLines splits the captured text back into lines.
 */
package com.dratetor.cleancore.processclear.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 执行Shell的工具类
 */
public class ShellUtils {
    private final static String TAG = ShellUtils.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Both sentinels are negative (-2147483647 and -2147483646), so callers testing returnCode < 0
     * treat them as failure.
     */
    public static final int RESULT_INTERRUPT = -Integer.MAX_VALUE + 0;
    public static final int RESULT_IO_ERROR = -Integer.MAX_VALUE + 1;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private ShellUtils() {
        throw new UnsupportedOperationException("not support");
    }

    public static Result execCommand(String command) {
        Process process = null;
        BufferedReader reader = null;
        try {
            if (TextUtils.isEmpty(command)) {
                return new Result(-1);
            }

        final List<String> commands = new ArrayList<>();
        // No quoting is understood: ls 'a b' becomes the three arguments ls, 'a and b'.
        final StringTokenizer st = new StringTokenizer(command);
        final int token_count = st.countTokens();
        for (int token = 0; token < token_count; token++) {
            commands.add(st.nextToken());
        }

            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            processBuilder.redirectErrorStream(true);
            StringBuilder result = new StringBuilder();
            process = processBuilder.start();

            // Reading output to the end before waitFor keeps the child from blocking on a full
            // pipe; with stderr merged there is no second stream to drain.
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line).append(LINE_SEPARATOR);
            }

            int returnCode = process.waitFor();
            return new Result(returnCode, result.toString());

        } catch (InterruptedException e) {
            return new Result(RESULT_INTERRUPT);

        } catch (IOException e) {
            return new Result(RESULT_IO_ERROR);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }

            // destroy runs after a normal exit as well.
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static class Result {
        public int returnCode;
        public String output;

        public Result(int returnCode) {
            this.returnCode = returnCode;
        }

        public Result(int returnCode, String output) {
            this.returnCode = returnCode;
            this.output = output;
        }

        /**
         * Returns a fresh ArrayList, so callers may edit it, as ProcessHelper does when dropping
         * the ps header. split treats the separator as a regex and drops trailing empty strings,
         * so 'A\nB\n' gives [A, B]; null output gives an empty list.
         */
        public List<String> getLines() {
            final List<String> result = new ArrayList<>();

            if (output != null) {
                result.addAll(Arrays.asList(output.split(LINE_SEPARATOR)));
            }

            return result;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "returnCode=" + returnCode +
                    ", output='" + output + '\'' +
                    '}';
        }
    }
}
