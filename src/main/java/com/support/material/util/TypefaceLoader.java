package com.support.material.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Names starting with "asset:" are cached under the full name. Any other name, including null,
 * goes to Typeface.create with the given style. The style is ignored for asset names.
 */
public class TypefaceLoader
{
  private static final HashMap<String, Typeface> typefaceCache = new HashMap();

  /**
   * Names starting with "asset:" are loaded from the assets and cached;
   * any other name is resolved as a system typeface family.
   */
  public static Typeface loadTypeface(Context context, String typefaceName, int style)
  {
    Typeface result;
    if ((typefaceName != null) && (typefaceName.startsWith("asset:")))
      synchronized (typefaceCache)
      {
	try
	{
	  // Only successful loads are cached. A failure returns Typeface.DEFAULT without storing an
	  // entry, so the next call for that name tries the load again.
	  if (!typefaceCache.containsKey(typefaceName)) {
	    result = Typeface.createFromAsset(context.getAssets(), typefaceName.substring("asset:".length()));

	    typefaceCache.put(typefaceName, result);

	    result = typefaceCache.get(typefaceName);
	  } else {
	    result = typefaceCache.get(typefaceName);
	  }
	}
	catch (Exception e) {
	  result = Typeface.DEFAULT;
	}
      }
    else {
      result = Typeface.create(typefaceName, style);
    }
    return result;
  }
}
