package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A member of the community (user, store, calendar) as listed by channels and likes
 */
public interface CommunityMemberInterface extends UserInterface {

	int getId();

	@NonNull
	CommunityMemberType getMemberType();

	/**
	 * Member type codes as the web service sends them (member_type)
	 */
	enum CommunityMemberType {
		USER(1),
		STORE(2),
		CALENDAR(3);

		public final int code;

		CommunityMemberType(int code) {
			this.code = code;
		}

		/**
		 * An unknown code is read as a user.
		 */
		@NonNull
		public static CommunityMemberType getForMemberTypeCode(int code) {
			for (CommunityMemberType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return USER;
		}
	}

	/**
	 * The member the user acts as (use-as): requests about channels are made on its behalf
	 */
	final class UseAsMemberInfo {
		@NonNull
		public final CommunityMemberType memberType;
		public final int memberId;
		@Nullable
		public final String avatarImageUrl;
		@Nullable
		public final String displayName;

		public UseAsMemberInfo(@NonNull CommunityMemberType memberType, int memberId) {
			this(memberType, memberId, null, null);
		}

		public UseAsMemberInfo(@NonNull CommunityMemberType memberType, int memberId, @Nullable String avatarImageUrl, @Nullable String displayName) {
			this.memberType = memberType;
			this.memberId = memberId;
			this.avatarImageUrl = avatarImageUrl;
			this.displayName = displayName;
		}
	}

	/**
	 * Keeps the elements that are community members, in order.
	 */
	@NonNull
	static List<CommunityMemberInterface> toCommunityMembers(@NonNull List<?> resources) {
		List<CommunityMemberInterface> members = new ArrayList<>();
		for (Object resource : resources) {
			if (resource instanceof CommunityMemberInterface) {
				members.add((CommunityMemberInterface) resource);
			}
		}
		return members;
	}
}
