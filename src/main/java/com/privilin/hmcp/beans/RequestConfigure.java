/*
 * Carries request settings as public fields and implements IParameter. toString renders most of
 * them as "key=value;" pairs, with the streaming type list in brackets and only the first
 * sdkAbility entry.
 */
package com.privilin.hmcp.beans;

import java.util.List;
import java.util.ListIterator;

public class RequestConfigure implements IParameter
{
    public String accessKeyId;

    public String packageName;

    public String appChannel;

    public String type;

    public String envType;

    public boolean isReduce;

    public String viewFrameRate;

    public String gameId;

    public List<String> streamingTypes;

    public long[] sdkAbility;

    /**
     * tostring方法
     * 
     * @return String
     */
    @Override
    public String toString()
    {
        // Pairs are appended in field order, each followed by ';' as a separator.
        StringBuffer str = new StringBuffer();
        str.append("accessKeyId=");
        str.append(accessKeyId);
        str.append(";");
        str.append("packageName=");
        str.append(packageName);
        str.append(";");
        str.append("appChannel=");
        str.append(appChannel);
        str.append(";");
        str.append("type=");
        str.append(type);
        str.append(";");
        str.append("envType=");
        str.append(envType);
        str.append(";");
        str.append("isReduce=");
        str.append(isReduce);
        str.append(";");
        str.append("viewFrameRate=");
        str.append(viewFrameRate);
        str.append(";");

        str.append("streamingTypes=");
        if (null != streamingTypes)
        {
            str.append("[");
            // Every element but the last is followed by a comma, and the last one closes the
            // bracket and adds the separator. For example, ["a","b"] gives
            // "streamingTypes=[a,b];".
            ListIterator<String> listIterator = streamingTypes.listIterator();
            while (listIterator.hasNext())
            {
                String next = listIterator.next();
                str.append(next);
                str.append(listIterator.hasNext() ? "," : "];");
            }
        }
        else
        {
            str.append("null");
        }
        str.append("sdkAbility=");
        // Only the first array element is printed: {7, 9} gives "sdkAbility=7", and a null or
        // empty array gives "null".
        if (sdkAbility != null && sdkAbility.length > 0)
        {
            str.append(sdkAbility[0]);
        }
        else
        {
            str.append("null");
        }
        return str.toString();
    }
}
