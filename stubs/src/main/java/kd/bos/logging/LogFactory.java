// Stand-in for the host platform: loggers over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        final Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void debug(String message, Object... args) {
                log(logger, Level.FINE, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                log(logger, Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(logger, Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(logger, Level.SEVERE, message, args);
            }

            @Override
            public void error(Throwable throwable) {
                logger.log(Level.SEVERE, String.valueOf(throwable.getMessage()), throwable);
            }
        };
    }

    /** A Throwable given as the last argument and not used by a "{}" is logged with its stack. */
    private static void log(Logger logger, Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        while ((at = message.indexOf("{}", from)) >= 0 && args != null && used < args.length) {
            text.append(message, from, at).append(args[used++]);
            from = at + 2;
        }
        text.append(message.substring(from));
        Throwable thrown = args != null && args.length > used && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        logger.log(level, text.toString(), thrown);
    }
}
