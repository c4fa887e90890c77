/*
 * Decides whether one segmentation filter condition matches an event's attributes. The constructor
 * reads the condition JSON into fields once. evaluate() then checks that the attribute is present,
 * either as the whole test for "exists" or as a gate. It then hands off by data type to a string,
 * double, bool or datetime comparison. Each comparison fetches the value through
 * getAttributeValue, which searches the same two places, in the same order, as the presence check.
 * Negation is honoured only by some operators, and exceptions are logged and end in false.
 */
package com.moengage.core.segmentation;

import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.annotation.Nullable;

import com.moengage.core.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class responsible for code snippet for evaluating filters.
 */
public class FilterEvaluator {
    /**
     * Json object containing the event attributes i.e. event attribute name value pairs.
     */
    private JSONObject mEventAttributes;

    /**
     * Json object containing the filter conditions.
     */
    private JSONObject mConditions;

    /**
     * String containing the data type of the first filter value.
     */
    private String mDataType;

    /**
     * String containing operator to be applied on the two filter values.
     */
    private String mOperator;

    /**
     * String containing the attribute name to be used for filter evaluation.
     */
    private String mAttributeName;
    /**
     * boolean variable to get value for negate.
     */
    private boolean mNegate;

    /**
     * boolean variable to get value for case_sensitive.
     */
    private boolean mCaseSensitive;

    /**
     * object type field for starting filter value.
     */
    private Object mValue;
    private static final String TAG = "FilterEvaluator";

    /**
     * constructor initialising all required member variables used to evaluate filters.
     *
     * @param conditions  Json object containing the filter condition.
     * @param eventAttrs Json object containing the event attributes.
     */

    public FilterEvaluator(JSONObject conditions, JSONObject eventAttrs) {
        this.mEventAttributes = eventAttrs;
        this.mConditions = conditions;

        // getString throws when a key is missing, and the catch then leaves that field and every
        // later field null. Because negate and case_sensitive are read first with defaults, they
        // are set even then. evaluate() sees the null name, operator or data type and returns
        // false.
        try {
            mNegate = mConditions.optBoolean("negate", false);
            mCaseSensitive = mConditions.optBoolean("case_sensitive", false);
            mDataType = mConditions.getString("data_type");
            mOperator = mConditions.getString("operator");
            mAttributeName = mConditions.getString("name");

            // The value is optional, because "exists" and datetime "today" are judged without one.
            // When it is absent, mValue stays null and the comparisons that need it return false.
            if (mConditions.has("value")) {
                mValue = mConditions.get("value");
            }

        } catch (Exception e) {
            Logger.f(TAG + "FilterEvaluator() : ", e);
        }
    }


    /**
     * function used to evaluate the filters.
     *
     * @return boolean, returning true only if filter is satisfied.
     */

    public boolean evaluate() {
        boolean isSatisfied = false;
        try {
            // These guards cover a condition that failed to parse in the constructor, so such a
            // filter never matches.
            if (mAttributeName == null || mOperator == null || mDataType == null) {
                return isSatisfied;
            }

            // For "exists", presence alone is the result and negate flips it. A negated "exists"
            // is therefore true for an event that lacks the attribute.
            if (mOperator.equals("exists")) {
                isSatisfied = checkIfAttributesHasAttribute();
                if (!mNegate) {
                    return isSatisfied;
                }

                return !isSatisfied;
            }

            // For every other operator, a missing attribute gives false before negate is looked
            // at. For example, a negated string "is" on an absent attribute is still false.
            if (!checkIfAttributesHasAttribute()) {
                return false;
            }

            // A data type not listed here leaves isSatisfied false. An exception thrown by a
            // comparison also lands in the catch below and yields false.
            switch (mDataType) {

                case "string":
                    isSatisfied = isConditionSatisfiedString();
                    break;

                case "double":
                    isSatisfied = isConditionSatisfiedDouble();
                    break;

                case "bool":
                    isSatisfied = isConditionSatisfiedBoolean();
                    break;

                case "datetime":
                    isSatisfied = isConditionSatisfiedDateTime();
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            Logger.f(TAG + "evaluate() : ", e);
        }
        return isSatisfied;
    }

    /**
     * function compare date time values.
     *
     * @return boolean
     * @throws JSONException
     * @throws ParseException
     */

    private boolean isConditionSatisfiedDateTime() throws JSONException, ParseException {

        Object eventValue = getAttributeValue();

        if (eventValue == null) {
            return false;
        }

        // "today" only inspects the event timestamp, so it is the one datetime operator allowed to
        // run with no condition value.
        if (mValue == null && !mOperator.equals("today")) {
            return false;
        }

        long conditionEventTimeStamp = 0;
        // The attribute must be a boxed Long holding epoch milliseconds. Any other type throws
        // ClassCastException, which evaluate() catches and reports as false.
        long eventTimeStamp = (long) eventValue;
        boolean isSatisfied = false;

        // The pattern carries no zone, so condition strings are read as wall-clock time in the
        // device's default time zone.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        if (mValue != null) {
            conditionEventTimeStamp = simpleDateFormat.parse((String) mValue).getTime();
        }

        switch (mOperator) {

            // DateUtils.isToday compares against the current local day; the condition value is
            // parsed if present but is not used.
            case "today":
                if (DateUtils.isToday(eventTimeStamp)) {
                    isSatisfied = true;
                }
                break;

            case "on":
                // "on" compares only the calendar day, month and year in the default time zone. A
                // condition parsed at 23:30 and an event at 00:10 the next day have different
                // monthDay values, so the result is false.
                Time time1 = new Time();
                time1.set(conditionEventTimeStamp);
                int day = time1.monthDay;
                int month = time1.month;
                int year = time1.year;

                Time time2 = new Time();
                time2.set(eventTimeStamp);
                int eventDay = time2.monthDay;
                int eventMonth = time2.month;
                int eventYear = time2.year;

                if (year == eventYear && month == eventMonth && day == eventDay) {
                    isSatisfied = true;
                }
                break;

            // "before" and "after" are strict, so an event exactly at the condition instant fails
            // both. Neither of them honours negate.
            case "before":
                if (conditionEventTimeStamp > eventTimeStamp) {
                    isSatisfied = true;
                }
                break;

            case "after":
                if (eventTimeStamp > conditionEventTimeStamp) {
                    isSatisfied = true;
                }
                break;

            // The range is half-open [value, value1). With value at 10:00 and value1 at 12:00, an
            // event at 10:00 matches and one at 12:00 does not. This is the only datetime operator
            // that applies negate.
            case "between":
                if (!mConditions.has("value1")) {
                    return false;
                }
                long conditionEventTimeStamp2 = simpleDateFormat.parse(mConditions.getString("value1")).getTime();
                isSatisfied = eventTimeStamp >= conditionEventTimeStamp && eventTimeStamp < conditionEventTimeStamp2;

                if (mNegate) {
                    return !isSatisfied;
                }
                break;

            default:

                break;
        }
        return isSatisfied;
    }

    /**
     * function used to compare boolean data types.
     *
     * @return boolean
     * @throws JSONException
     */

    private boolean isConditionSatisfiedBoolean() throws JSONException {

        Object eventValue = getAttributeValue();
        boolean isSatisfied = false;

        // Both sides must exist, and a missing condition value gives false even when negate is
        // set.
        if (eventValue == null || mValue == null) {
            return false;
        }

        // Both values must be Booleans. Anything else throws ClassCastException, caught by
        // evaluate() as false.
        boolean eventBooleanValue = (boolean) eventValue;
        boolean conditionEventBooleanValue = (boolean) mValue;

        // Only "is" is supported, and every other operator returns false.
        switch (mOperator) {
            case "is":
                if (eventBooleanValue == conditionEventBooleanValue) {
                    isSatisfied = true;
                }
                if (mNegate) {
                    return !isSatisfied;
                }
                break;

            default:
                break;
        }
        return isSatisfied;
    }

    /**
     * function used to compare double types.
     *
     * @return boolean
     * @throws JSONException
     */

    private boolean isConditionSatisfiedDouble() throws JSONException {

        Object eventValue = getAttributeValue();
        boolean isSatisfied = false;

        if (eventValue == null) {
            return false;
        }

        // For "in", the condition value must be a JSON array. A scalar condition value gives false
        // regardless of negate.
        if (mOperator.equals("in")) {
            if (!(mValue instanceof JSONArray)) {
                return false;
            }

            JSONArray finalArray = (JSONArray) mValue;
            // An array attribute matches when any of its elements equals any condition element.
            // With event [1,2] and condition [3,2], the loop finds i=1, j=1 and sets true. A
            // non-numeric element makes getDouble throw, and evaluate() turns that into false.
            if (eventValue instanceof JSONArray) {
                JSONArray eventValueArray = (JSONArray) eventValue;
                boolean innerBreak;
                for (int i = 0; i < finalArray.length(); i++) {
                    innerBreak = false;
                    for (int j = 0; j < eventValueArray.length(); j++) {
                        if (eventValueArray.getDouble(j) == finalArray.getDouble(i)) {
                            innerBreak = true;
                            isSatisfied = true;
                            break;
                        }
                    }

                    if (innerBreak) {
                        break;
                    }
                }
                if (mNegate) {
                    return !isSatisfied;
                }
            } else {
                // A scalar attribute is parsed from its text form, so both the number 5 and the
                // string "5" compare equal to 5.0.
                double attributeValue = Double.parseDouble(eventValue.toString());

                for (int i = 0; i < finalArray.length(); i++) {
                    if (attributeValue == finalArray.getDouble(i)) {
                        isSatisfied = true;
                        break;
                    }
                }
                if (mNegate) {
                    return !isSatisfied;
                }
            }
            return isSatisfied;
        }

        double eventDoubleValue = Double.parseDouble(eventValue.toString());
        // A null condition value throws NullPointerException here; evaluate() catches it and
        // returns false.
        double conditionDoubleValue = Double.parseDouble(mValue.toString());

        switch (mOperator) {
            case "is":
                if (eventDoubleValue == conditionDoubleValue) {
                    isSatisfied = true;
                }
                if (mNegate) {
                    return !isSatisfied;
                }
                break;

            // greaterThan and lessThan are strict and ignore negate.
            case "greaterThan":
                if (eventDoubleValue > conditionDoubleValue) {
                    isSatisfied = true;
                }
                break;

            case "lessThan":
                if (eventDoubleValue < conditionDoubleValue) {
                    isSatisfied = true;
                }
                break;
            // The range is half-open [value, value1), with value1 read from the condition. With
            // value 10 and value1 20, an event of 10 matches and 20 does not, and negated 20
            // becomes true.
            case "between":
                if (!mConditions.has("value1")) {
                    return false;
                }
                double conditionEventDoubleValue2 = mConditions.getDouble("value1");
                isSatisfied = eventDoubleValue >= conditionDoubleValue && eventDoubleValue < conditionEventDoubleValue2;
                if (mNegate) {
                    return !isSatisfied;
                }
                break;

            default:
                break;
        }
        return isSatisfied;
    }

    /**
     * function used to compare string data types.
     *
     * @return boolean
     */

    private boolean isConditionSatisfiedString() {
        // Unlike the other comparisons, this method catches its own exceptions. It logs them and
        // returns isSatisfied as it stands, so evaluate() never sees them.
        boolean isSatisfied = false;

        try {
            Object eventValue = getAttributeValue();

            if (eventValue == null || mValue == null) {
                return false;
            }

            // The condition value is cast to String. When case-insensitive, both sides are
            // lowercased with the default locale before the substring test.
            if (mOperator.equals("contains")) {

                String conditionEventStringValue = (String) mValue;

                if (!mCaseSensitive) {
                    conditionEventStringValue = conditionEventStringValue.toLowerCase();
                }

                // An array attribute matches if any element contains the condition text. With
                // condition "Sho" and event ["red shoes", "hat"], the first element contains
                // "sho". An attribute that is neither an array nor a String skips both branches
                // and returns false even when negated.
                if (eventValue instanceof JSONArray) {
                    JSONArray eventValueArray = (JSONArray) eventValue;
                    for (int i = 0; i < eventValueArray.length(); i++) {

                        String eventStringValue = eventValueArray.getString(i);
                        if (!mCaseSensitive) {
                            eventStringValue = eventStringValue.toLowerCase();
                        }

                        if (eventStringValue.contains(conditionEventStringValue)) {
                            isSatisfied = true;
                            break;
                        }

                    }

                    if (mNegate) {
                        return !isSatisfied;
                    }

                } else if (eventValue instanceof String) {
                    String eventStringValue = (String) eventValue;
                    if (!mCaseSensitive) {
                        eventStringValue = eventStringValue.toLowerCase();
                        conditionEventStringValue = conditionEventStringValue.toLowerCase();
                    }
                    isSatisfied = eventStringValue.contains(conditionEventStringValue);
                    if (mNegate) {
                        return !isSatisfied;
                    }

                }
                return isSatisfied;
            }


            // A condition value that is not a JSON array makes this cast throw ClassCastException,
            // which the catch below turns into false.
            if (mOperator.equals("in")) {
                JSONArray finalArray = (JSONArray) mValue;

                if (finalArray == null) {
                    return false;
                }

                // Array against array matches when any pair of elements is equal after optional
                // lowercasing. The outer loop stops at the first condition element that finds a
                // partner.
                if (eventValue instanceof JSONArray) {
                    boolean flag;
                    JSONArray eventStringValueArray = (JSONArray) eventValue;

                    for (int i = 0; i < finalArray.length(); i++) {
                        flag = false;

                        for (int j = 0; j < eventStringValueArray.length(); j++) {

                            String eventStringValue = eventStringValueArray.getString(j);
                            String conditionalEventStringValue = finalArray.getString(i);

                            if (!mCaseSensitive) {
                                eventStringValue = eventStringValue.toLowerCase();
                                conditionalEventStringValue = conditionalEventStringValue.toLowerCase();
                            }

                            if (eventStringValue.equals(conditionalEventStringValue)) {
                                isSatisfied = true;
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            break;
                        }
                    }

                    if (mNegate) {
                        return !isSatisfied;
                    }

                } else if (eventValue instanceof String) {

                    String eventStringValue = (String) eventValue;
                    if (!mCaseSensitive) {
                        eventStringValue = eventStringValue.toLowerCase();
                    }

                    for (int i = 0; i < finalArray.length(); i++) {

                        String conditionalEventStringValue = finalArray.getString(i);

                        if (!mCaseSensitive) {
                            conditionalEventStringValue = conditionalEventStringValue.toLowerCase();
                        }
                        if (conditionalEventStringValue.equals(eventStringValue)) {

                            isSatisfied = true;
                            break;
                        }
                    }
                    if (mNegate) {
                        return !isSatisfied;
                    }
                }
                return isSatisfied;
            }


            // startsWith, endsWith and is need both sides to be Strings. Any other pairing gives
            // false without applying negate.
            if (!(eventValue instanceof String) || !(mValue instanceof String)) {
                return false;
            }

            String conditionEventStringValue = (String) mValue;
            String eventStringValue = (String) eventValue;
            if (!mCaseSensitive) {
                conditionEventStringValue = conditionEventStringValue.toLowerCase();
            }
            if (!mCaseSensitive) {
                eventStringValue = eventStringValue.toLowerCase();
            }

            if (eventStringValue == null || conditionEventStringValue == null) {
                return false;
            }

            // Each supported operator here honours negate, and an unknown operator falls to
            // default and stays false.
            switch (mOperator) {
                case "startsWith":
                    isSatisfied = eventStringValue.startsWith(conditionEventStringValue);

                    if (mNegate) {
                        return !isSatisfied;
                    }

                    break;

                case "endsWith":
                    isSatisfied = eventStringValue.endsWith(conditionEventStringValue);
                    if (mNegate) {
                        return !isSatisfied;
                    }
                    break;

                case "is":
                    isSatisfied = eventStringValue.equals(conditionEventStringValue);
                    if (mNegate) {
                        return !isSatisfied;
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            Logger.f(TAG + "isConditionSatisfiedString() : ", e);
        }

        return isSatisfied;
    }

    /**
     * function used to check whether the attribute is present in the event attributes.
     * @return boolean
     * @throws JSONException
     */

    private boolean checkIfAttributesHasAttribute() throws JSONException {
        // EVENT_ATTRS holds a JSON object stored as a string, and it is parsed again on every
        // call. A malformed string throws out of this method to evaluate(), which then returns
        // false.
        if (mEventAttributes.has("EVENT_ATTRS")) {
            String attrs = mEventAttributes.getString("EVENT_ATTRS");
            JSONObject attributes = new JSONObject(attrs);

            if (attributes.has(mAttributeName)) {
                return true;
            }
        }

        // EVENT_ATTRS_CUST holds a JSON string whose "timestamp" array contains objects. The
        // attribute is present if any of those objects has the key. Errors in this part are caught
        // here and give false.
        if (mEventAttributes.has("EVENT_ATTRS_CUST")) {
            try {
                String customAttr = mEventAttributes.getString("EVENT_ATTRS_CUST");
                JSONObject finalCustomAtr = new JSONObject(customAttr);

                // A custom block without a "timestamp" key counts as the attribute not being
                // present.
                if (!finalCustomAtr.has("timestamp")) {
                    return false;
                }

                JSONArray eventValues = finalCustomAtr.getJSONArray("timestamp");

                if (eventValues == null) {
                    return false;
                }

                for (int j = 0; j < eventValues.length(); j++) {
                    JSONObject jsonAttribute = eventValues.getJSONObject(j);
                    if (jsonAttribute.has(mAttributeName)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.f(TAG + "checkIfAttributesHasAttribute() : ", e);
            }
        }
        return false;
    }

    /**
     * function used to get the value of attribute.
     * @return object
     * @throws JSONException
     */
    @Nullable
    private Object getAttributeValue() throws JSONException {
        // The lookup order matches the presence check. EVENT_ATTRS wins over the custom block, and
        // within the "timestamp" array the first object holding the key wins.
        if (mEventAttributes.has("EVENT_ATTRS")) {
            String attrs = mEventAttributes.getString("EVENT_ATTRS");
            JSONObject attributes = new JSONObject(attrs);
            if (attributes.has(mAttributeName)) {
                return attributes.get(mAttributeName);
            }
        }

        if (mEventAttributes.has("EVENT_ATTRS_CUST")) {
            String customAttr = mEventAttributes.getString("EVENT_ATTRS_CUST");
            JSONObject finalCustomAtr = new JSONObject(customAttr);
            // There is no local catch here, so a missing "timestamp" array throws to the caller.
            // The comparisons run only after the presence check has already found the key
            // somewhere.
            JSONArray eventValues = finalCustomAtr.getJSONArray("timestamp");
            for (int j = 0; j < eventValues.length(); j++) {
                JSONObject jsonAttribute = eventValues.getJSONObject(j);
                if (jsonAttribute.has(mAttributeName)) {
                    return jsonAttribute.get(mAttributeName);
                }
            }
        }
        // Null means the attribute is absent, and each comparison treats null as no match.
        return null;
    }
}
