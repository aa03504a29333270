/* Stand-in for the Mapbox Maps SDK renderer (not the real library): a style expression. It keeps its
 * structure, an operator and its argument expressions, or a literal value; toString gives the
 * expression as a JSON array in the style language (["get","id"]; a literal as plain JSON) and
 * equals compares structure. raw() parses such JSON back into the same structure. Nothing is
 * evaluated. */
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Expression {
    private final String operator;
    private final Expression[] arguments;

    Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression eq(Expression compareOne, String compareTwo) {
        return new Expression("==", compareOne, literal(compareTwo));
    }

    public static Expression any(Expression... input) {
        return new Expression("any", input);
    }

    public static Expression switchCase(Expression... input) {
        return new Expression("case", input);
    }

    public static Expression image(Expression input) {
        return new Expression("image", input);
    }

    public static Expression literal(Object value) {
        return new ExpressionLiteral(value);
    }

    /** Parses an expression written as style JSON; a JSON array that starts with a string is an operator call. */
    public static Expression raw(String expression) {
        return fromJson(JsonParser.parseString(expression));
    }

    private static Expression fromJson(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            if (array.size() > 0 && array.get(0).isJsonPrimitive() && array.get(0).getAsJsonPrimitive().isString()) {
                Expression[] arguments = new Expression[array.size() - 1];
                for (int i = 1; i < array.size(); i++) {
                    arguments[i - 1] = fromJson(array.get(i));
                }
                return new Expression(array.get(0).getAsString(), arguments);
            }
        }
        return new ExpressionLiteral(plainValue(element));
    }

    private static Object plainValue(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            return primitive.isNumber() ? (Object) primitive.getAsDouble() : primitive.getAsString();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(plainValue(item));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), plainValue(entry.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("[").append(new JsonPrimitive(operator));
        for (Expression argument : arguments) {
            json.append(',').append(argument);
        }
        return json.append(']').toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        Expression that = (Expression) other;
        return operator.equals(that.operator) && Arrays.equals(arguments, that.arguments);
    }

    @Override
    public int hashCode() {
        return 31 * operator.hashCode() + Arrays.hashCode(arguments);
    }

    /** A literal value: a string, number (kept as a double), boolean, null, list or map. */
    public static class ExpressionLiteral extends Expression {
        private final Object literal;

        public ExpressionLiteral(Object object) {
            super("literal");
            // Numbers are kept as doubles here; the real SDK keeps them as floats.
            this.literal = object instanceof Number ? (Object) ((Number) object).doubleValue() : object;
        }

        @Override
        public String toString() {
            StringBuilder json = new StringBuilder();
            appendJson(json, literal);
            return json.toString();
        }

        private static void appendJson(StringBuilder json, Object value) {
            if (value == null || value instanceof Boolean) {
                json.append(value);
            } else if (value instanceof Double) {
                double number = (Double) value;
                json.append(number == Math.rint(number) && !Double.isInfinite(number) ? String.valueOf((long) number) : String.valueOf(number));
            } else if (value instanceof List) {
                json.append('[');
                String separator = "";
                for (Object item : (List<?>) value) {
                    json.append(separator);
                    appendJson(json, item);
                    separator = ",";
                }
                json.append(']');
            } else if (value instanceof Map) {
                json.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    json.append(separator).append(new JsonPrimitive(String.valueOf(entry.getKey()))).append(':');
                    appendJson(json, entry.getValue());
                    separator = ",";
                }
                json.append('}');
            } else {
                json.append(new JsonPrimitive(String.valueOf(value)));
            }
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ExpressionLiteral && Objects.equals(literal, ((ExpressionLiteral) other).literal);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(literal);
        }
    }
}
