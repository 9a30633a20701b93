/*
 * Writes diagnostic output to System.out: tab-joined values, pretty-printed JSON, column-aligned
 * text tables, and a wrapper that silences standard output while a task runs. A shared static
 * strategy decides whether plain log calls print anything, while logImportant prints regardless of
 * it. A Table only stores column definitions as they are added and evaluates the column functions
 * when log() is called.
 */
package com.fenlerel.connect.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONObject;

/**
 * Smart logger.
 * <p>
 * Helps log messages somehow better than naive System.out methods.
 */
public class UtilLogger {

	public static final DateFormat FORMAT = new SimpleDateFormat("HH:mm:ss SSS");
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final SerializationFeature FEATURE = SerializationFeature.INDENT_OUTPUT;
	/**
	 * Jackson's configure changes the mapper it is called on and returns it, so indented output
	 * also applies wherever ObjectMapperUtil.mapper is used.
	 */
	public static final ObjectMapper MAPPER = ObjectMapperUtil.mapper.configure(FEATURE, true);

	public enum Separator {

		DOUBLE("=============================================================="),
		DOUBLELONG(
				"============================================================================================================================"),
		SINGLE("----------------------------------------------------------------------------"),
		EMPTY("");

		private String string;

		Separator(String string) {
			this.string = string;
		}

		public String getString() {
			return string;
		}

		@Override
		public String toString() {
			return string;
		}
	}
	public enum LogStrategy {
		ifThrowable,
		everything
	}
	/**
	 * With the default of everything, log prints every call until setLogStrategy changes it.
	 */
	private static LogStrategy logStrategy = LogStrategy.everything;

	public static String concat(Object... objects) {
		StringBuilder builder = new StringBuilder();
		for (Object object : objects) {
			// A tab goes only between items, so concat("a", null) gives "a\tnull".
			builder.append(builder.length() == 0 ? "" : "\t");
			builder.append(String.valueOf(object));
		}
		return builder.toString();
	}

	public static void logJson(Object object) {
		try {
			if (object == null) {
				System.out.println(String.valueOf(object));
			} else {
				String placeholderJson = MAPPER.writeValueAsString(object);
				try {
					// org.json re-indents the Jackson text with 4 spaces. A JSONObject accepts
					// only object text, so a collection or scalar serialised as "[...]" or a bare
					// value ends up printed as Jackson produced it.
					JSONObject jsonObject = new JSONObject(placeholderJson);
					System.out.println(jsonObject.toString(4));
				} catch (Throwable e) {
					System.out.println(placeholderJson);
				}
			}
		} catch (Throwable e) {
			// Serialisation failures reach the caller as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	private static void logObjects(LogStrategy strategy, Object... objects) {
		if (strategy == null) strategy = LogStrategy.everything;
		StringBuilder builder = new StringBuilder();
		ArrayList<Throwable> throwables = new ArrayList<>();
		for (Object object : objects) {
			// A Throwable argument is printed twice: as text in the joined line and as a stack
			// trace after it.
			if (object instanceof Throwable) {
				throwables.add((Throwable) object);
			}
			builder.append(builder.length() == 0 ? "" : "\t");
			builder.append(String.valueOf(object));
		}
		// Under ifThrowable, a call with no Throwable among its arguments prints nothing at all.
		if (!throwables.isEmpty() || strategy == LogStrategy.everything) {
			System.out.println(builder.toString());
			for (Throwable throwable : throwables) {
				throwable.printStackTrace(System.out);
			}
		}
	}

	public static void logPathAndCommand(String path, String command) {
		logImportant("[ts#" + path + "#" + command + "]");
	}

	/**
	 * When false, supressLogging just runs the callable with output untouched.
	 */
	public static boolean doSupressLogging = true;

	public static <S> S supressLogging(Callable<S> callable) throws Exception {
		PrintStream originalStream = System.out;
		if (doSupressLogging)
			System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			return callable.call();
		} finally {
			// Runs even if the callable throws. System.setOut is JVM-wide, so output from other
			// threads during the call is swallowed too.
			System.setOut(originalStream);
		}
	}

	public static String format(Date date) {
		return DATE_FORMAT.format(date);
	}

	public static LogStrategy getLogStrategy() {
		return logStrategy;
	}

	public static void log(Object... objects) {
		LogStrategy strategy = getLogStrategy();
		logObjects(strategy, objects);
	}

	public static void logImportant(Object... objects) {
		logObjects(LogStrategy.everything, objects);
	}

	public static void setLogStrategy(LogStrategy logStrategy) {
		UtilLogger.logStrategy = logStrategy;
	}

	public static <T> Table<T> table(Collection<T> items) {
		return new Table<>(items);
	}

	public static class Table<T> {
		private Collection<T> items;
		private List<Table.Column<T>> columns = new ArrayList<>();

		public Table(Collection<T> items) {
			this.items = items;
		}

		public Table<T> add(Function<T, Object> function) {
			return add("", function);
		}

		public Table<T> add(String name, Function<T, Object> function) {
			columns.add(new Column(name, Align.left, function));
			return this;
		}

		public Table<T> addCounter(String name) {
			// The counter is created once per addCounter and increments on every function call, so
			// logging a three-item table twice numbers the rows 1 to 3, then 4 to 6.
			AtomicInteger counter = new AtomicInteger();
			return add(name, Align.right, t -> counter.incrementAndGet());
		}

		public Table<T> add(String name, Align left, Function<T, Object> function) {
			columns.add(new Column(name, left, function));
			return this;
		}

		public Table<T> addCounter() {
			return addCounter("#");
		}

		public enum Align {
			left,
			right
		}


		public void log() {
			List<List<String>> rows = new ArrayList<>();
			{
				// The header row goes in first so that the column widths below also account for
				// header lengths.
				List<String> headers = columns.stream().map(Column::getName).collect(Collectors.toList());
				rows.add(headers);
			}

			items.forEach(item -> {
				List<String> row = new ArrayList<>();
				rows.add(row);
				columns.forEach(column -> {
					Function<T, Object> function = column.function;
					Object apply = function.apply(item);
					String value = apply == null ? "" : apply.toString();
					row.add(value);
				});
			});

			// Width of each column is the longest string in that column across the header and all
			// data rows. Because the header row is always present, the max is always found.
			List<Integer> max = IntStream.range(0, columns.size())
					.map((int value) -> {
						OptionalInt optionalInt = rows
								.stream()
								.map(strings -> strings.get(value))
								.mapToInt(String::length)
								.max();
						int asInt = optionalInt.orElse(1);
						return asInt;
					}).boxed().collect(Collectors.toList());

			// The dash row is inserted only after the widths are computed, at index 1 so it falls
			// between the header and the data.
			rows.add(1, max.stream().map(integer -> {
				return dashes(integer);
			}).collect(Collectors.toList()));

			// Builds one format specifier per column. A left column of width 5 becomes "%-9s\t"
			// (left-justified with 4 extra spaces), and a right column of width 3 becomes "%3s\t".
			String format = IntStream
					.range(0, columns.size())
					.mapToObj(value -> {
						Column<T> column = columns.get(value);
						Integer integer = max.get(value);
						String string = new StringBuilder("%")
								.append(column.align == Align.right ? "" : "-")
								.append((integer + (column.align == Align.right ? 0 : 4)))
								.append("s")
								.append("\t").toString();
						return string;
					})
					.collect(Collectors.joining());

			for (List<String> row : rows) {
				// Each row has exactly one string per column in column order, matching the
				// specifiers one to one.
				String formatted = String.format(format, row.toArray());
				System.out.println(formatted);
			}
		}

		public static String dashes(Integer integer) {
			// For example, dashes(3) returns "---".
			return IntStream.range(0, integer).mapToObj(value -> "-").collect(Collectors.joining(""));
		}

		public static class Column<T> {
			private String name;
			private Align align = Align.left;
			private Function<T, Object> function;

			public Column(String name, Align align, Function<T, Object> function) {
				this.name = name;
				this.align = align;
				this.function = function;
			}

			public String getName() {
				return name;
			}
		}

		public static <T> Table<T> make(Collection<T> collection) {
			return new Table<>(collection);
		}
	}

}
