package com.jalladex.middlewareapi;

import com.jalladex.middlewareapi.resource.AbstractMWResource;
import com.jalladex.middlewareapi.resource.AcadCareers;
import com.jalladex.middlewareapi.resource.Campuses;
import com.jalladex.middlewareapi.resource.ClassPlanner;
import com.jalladex.middlewareapi.resource.ClassSubjects;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.InstructionModes;
import com.jalladex.middlewareapi.resource.Institutions;
import com.jalladex.middlewareapi.resource.Terms;
import com.dravizo.utils.tuple.Tuple2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The school's enrollment service ("middleware"): each call starts one request to the middleware URL
 * of the school's enrollment integration and returns its Future, which fails with the I/O or JSON error.
 */
public class MWAPIEnrollment {

	private static <T extends AbstractMWResource> Future<List<T>> list(final Class<T> type, final String url, final String path, final String... query) {
		return MWAPIBridge.call(new Callable<List<T>>() {
			@Override
			public List<T> call() throws Exception {
				return AbstractMWResource.listOf(type, new JSONArray(MWAPIBridge.get(url, path, query)));
			}
		});
	}

	/** POSTs the name, value pairs as a JSON object; a missing (null) value is left out */
	private static Future<EnrollStatus> status(final String url, final String path, final Object... body) {
		return MWAPIBridge.call(new Callable<EnrollStatus>() {
			@Override
			public EnrollStatus call() throws Exception {
				JSONObject json = new JSONObject();
				for (int i = 0; i + 1 < body.length; i += 2) json.putOpt((String) body[i], body[i + 1]);
				return new EnrollStatus(new JSONObject(MWAPIBridge.post(url, path, json)));
			}
		});
	}

	/** @param all also the terms that have ended */
	public static Future<List<Terms>> callTerms(String url, boolean all) {
		return list(Terms.class, url, "terms", "all", String.valueOf(all));
	}

	public static Future<Institutions> callInstitutions(final String url) {
		return MWAPIBridge.call(new Callable<Institutions>() {
			@Override
			public Institutions call() throws Exception {
				return new Institutions(new JSONObject(MWAPIBridge.get(url, "institution")));
			}
		});
	}

	public static Future<List<AcadCareers>> callAcadCareers(String url, String termNo) {
		return list(AcadCareers.class, url, "acadcareers", "termNo", termNo);
	}

	public static Future<List<Campuses>> callCampuses(String url, String institution) {
		return list(Campuses.class, url, "campuses", "institution", institution);
	}

	public static Future<List<ClassSubjects>> callSubjects(String url, String institution) {
		return list(ClassSubjects.class, url, "subjects", "institution", institution);
	}

	public static Future<List<InstructionModes>> callInstructionModes(String url) {
		return list(InstructionModes.class, url, "instructionmodes");
	}

	/**
	 * @param request {"searchparameters": {institution, termNo, subject, catalogNo, classNo ("1|2"), ...}}
	 * @return one page of the classes found and the number of all classes found
	 */
	public static Future<Tuple2<List<EnrollmentClass>, Integer>> callSearch(final String url, final JSONObject request, final int page) {
		return MWAPIBridge.call(new Callable<Tuple2<List<EnrollmentClass>, Integer>>() {
			@Override
			public Tuple2<List<EnrollmentClass>, Integer> call() throws Exception {
				JSONObject result = new JSONObject(MWAPIBridge.post(url, "search?page=" + page, request));
				return new Tuple2<>(AbstractMWResource.listOf(EnrollmentClass.class, result.getJSONArray("classes")), result.getInt("total"));
			}
		});
	}

	/** the student's classes in the term (enrolled or wait listed) */
	public static Future<List<EnrollmentClass>> callEnrollments(String url, String termNo) {
		return list(EnrollmentClass.class, url, "enrollments", "termNo", termNo);
	}

	/** the class and the related classes it can be taken with */
	public static Future<List<EnrollmentClass>> callClassDetails(String url, String institution, String termNo, String classNo, String acadCareer) {
		return list(EnrollmentClass.class, url, "classdetails", "institution", institution, "termNo", termNo, "classNo", classNo, "acadCareer", acadCareer);
	}

	public static Future<EnrollStatus> callEnroll(String url, String institution, String termNo, String classNo, boolean overEnroll, String relatedClassNo) {
		return status(url, "enroll", "institution", institution, "termNo", termNo, "classNo", classNo, "overEnroll", overEnroll, "relatedClassNo", relatedClassNo);
	}

	public static Future<EnrollStatus> callDrop(String url, String institution, String termNo, String classNo, String relatedClassNo) {
		return status(url, "drop", "institution", institution, "termNo", termNo, "classNo", classNo, "relatedClassNo", relatedClassNo);
	}

	/** drops fromClassNo and enrolls in toClassNo (with its related class) in one step */
	public static Future<EnrollStatus> callSwapEnroll(String url, String institution, String termNo, String fromClassNo, boolean overEnroll, String toClassNo, String relatedClassNo) {
		return status(url, "swap", "institution", institution, "termNo", termNo, "fromClassNo", fromClassNo, "overEnroll", overEnroll, "classNo", toClassNo, "relatedClassNo", relatedClassNo);
	}

	public static Future<List<ClassPlanner>> callPlanner(String url, String institution, String acadCareer, String termNo) {
		return list(ClassPlanner.class, url, "planner", "institution", institution, "acadCareer", acadCareer, "termNo", termNo);
	}

	public static Future<List<EnrollmentClass>> callShoppingCartList(String url, String termNo) {
		return list(EnrollmentClass.class, url, "shoppingcart", "termNo", termNo);
	}

	public static Future<EnrollStatus> callShoppingCartAdd(String url, String institution, String termNo, String classNo, String acadCareer) {
		return status(url, "shoppingcart/add", "institution", institution, "termNo", termNo, "classNo", classNo, "acadCareer", acadCareer);
	}

	public static Future<EnrollStatus> callShoppingCartDrop(String url, String institution, String termNo, String classNo, String acadCareer) {
		return status(url, "shoppingcart/drop", "institution", institution, "termNo", termNo, "classNo", classNo, "acadCareer", acadCareer);
	}

	/** @return the address of the student's College Scheduler, or null when the school has none */
	public static Future<String> callCollegeSchedulerUrl(final String url) {
		return MWAPIBridge.call(new Callable<String>() {
			@Override
			public String call() throws Exception {
				JSONObject result = new JSONObject(MWAPIBridge.get(url, "collegescheduler"));
				return result.isNull("url") ? null : result.getString("url");
			}
		});
	}
}
