package dk.dortenix.autoapps;

import android.content.Intent;

import dk.dortenix.autoapps.DataManager.SegueInfo;
import dk.dortenix.autoapps.UtilityGroup.JSONDictionary;

import org.json.JSONException;

/**
 * Where the app is to start: the "Launch segue" InitActivity hands on, or the department_id and
 * segue of a push message.
 */
public class LaunchOption
{
	public final Integer departmentId;
	public final SegueInfo startSegue;

	private LaunchOption(Integer departmentId, SegueInfo startSegue)
	{
		this.departmentId = departmentId;
		this.startSegue = startSegue;
	}

	/** Service */
	public static LaunchOption parseIntent(Intent intent)
	{
		String segueText = intent.getStringExtra("Launch segue");
		if (segueText == null)
			segueText = intent.getStringExtra("segue");
		String departmentText = intent.getStringExtra("department_id");
		if (segueText == null && departmentText == null)
			return null;

		// A value that does not parse is left null
		Integer departmentId = null;
		if (departmentText != null)
			try
			{
				departmentId = Integer.valueOf(departmentText.trim());
			}
			catch (NumberFormatException ignore)
			{
			}
		SegueInfo startSegue = null;
		if (segueText != null)
			try
			{
				startSegue = new SegueInfo(new JSONDictionary(segueText));
			}
			catch (JSONException ignore)
			{
			}
		return new LaunchOption(departmentId, startSegue);
	}
}
