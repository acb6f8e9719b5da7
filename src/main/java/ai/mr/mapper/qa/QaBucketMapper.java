/*
 * Learns edges between a QA pair's words through a bucket handler. myMapping merges the question
 * and answer uids and takes the handler's buckets, then puts in buckets built from those uids. It
 * then processes the buckets it took and the handler's default bucket for the two texts,
 * collecting the edge ids both calls return.
 */
package ai.mr.mapper.qa;

import ai.learn.questionAnswer.BucketHandler;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * learns candidates edges between the words of a QA pair that share a bucket
 */
public class QaBucketMapper extends BaseMapper implements IMapper {

	private String question;
	private Collection<Integer> quids;
	private String answer;
	private Collection<Integer> auids;
	private BucketHandler handler;

	public QaBucketMapper(String question, Collection<Integer> quids, String answer, Collection<Integer> auids, BucketHandler handler) {
		this.question = question;
		this.quids = quids;
		this.answer = answer;
		this.auids = auids;
		this.handler = handler;
	}

	/**
	 * @return the ids of the candidates edges added or incremented
	 */
	public List<?> myMapping() {
		// The set drops uids shared by the question and the answer, so each counts once.
		Set<Integer> uids = new HashSet<>(quids);
		uids.addAll(auids);
		List<Integer> result = new ArrayList<>();
		try {
			// The buckets are fetched from the handler before the pair's own buckets are put into
			// it.
			Map<Integer, Collection<Integer>> matrix = handler.initBuckets();
			handler.putBucket(BucketHandler.initBuckets(uids));
			result.addAll(handler.processBucket(matrix));
			result.addAll(handler.processBucket(handler.defaultBucket(question, answer)));
		} catch (IOException e) {
			// The IOException is wrapped unchecked because the interface method declares no
			// checked exceptions.
			throw new UncheckedIOException(e);
		}
		return result;
	}
}
